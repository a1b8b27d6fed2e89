/*
 * A toolbar widget with an optional back button and title. During init, initViewAttr first reads
 * XML attributes into the m-prefixed fields, and then initView finds the child views and applies
 * those fields. The public setters change the child views directly, so they rely on init having
 * finished. The back click is forwarded to whatever callback was last passed to setOnBack.
 */
package com.dormera.lib_common_ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormera.lib_common_ui.R

class JHToolbarView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    private lateinit var ivBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var clContainer: ConstraintLayout

    /**
     * These defaults stay in effect when the view is created without XML attributes.
     */
    private var mTitle: String = ""
    private var mIsShowBack: Boolean = true
    private var mIsShowTitle: Boolean = true

    /**
     * Null means a back click does nothing.
     */
    private var mOnBackFun: (() -> Unit)? = null

    init {
        inflate(context, R.layout.jh_view_toolbar, this)
        // Must run before initView, which reads the fields this call fills.
        initViewAttr(attrs)
        initView()
    }

    fun setOnBack(onBack: (() -> Unit)?) {
        mOnBackFun = onBack
    }

    /**
     * Visibility uses GONE instead of INVISIBLE, so a hidden back button or title takes no space
     * in the layout.
     */
    private fun initView() {
        ivBack = findViewById(R.id.iv_back)
        tvTitle = findViewById(R.id.tv_title)
        clContainer = findViewById(R.id.cl_container)

        tvTitle.text = mTitle
        tvTitle.visibility = if (mIsShowTitle) View.VISIBLE else View.GONE
        ivBack.visibility = if (mIsShowBack) View.VISIBLE else View.GONE

        // The callback is looked up on each click, so a setOnBack call made after construction
        // still works.
        ivBack.setOnClickListener {
            mOnBackFun?.invoke()
        }
    }


    private fun initViewAttr(attrs: AttributeSet?) {
        attrs ?: return
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.JHToolbarView)
        val title = typedArray.getString(R.styleable.JHToolbarView_title)
        // A missing title attribute becomes an empty title.
        mTitle = title ?: ""
        mIsShowBack = typedArray.getBoolean(R.styleable.JHToolbarView_is_show_back,true)
        mIsShowBack = typedArray.getBoolean(R.styleable.JHToolbarView_is_show_back,true)
        mIsShowTitle = typedArray.getBoolean(R.styleable.JHToolbarView_is_show_title,true)
        typedArray.recycle()
    }

    /**
     * Updates both the stored title and the visible text, so the two stay consistent.
     */
    fun setTitle(title: String) {
        this.mTitle = title
        tvTitle.text = title
    }

    fun setToolbarBgColor(color: Int) {
        clContainer.setBackgroundColor(color)
    }

    fun setTitleColor(color: Int) {
        tvTitle.setTextColor(color)
    }

    fun setTitleSize(size: Float) {
        tvTitle.textSize = size
    }

    fun setBackColor(color: Int) {
        // Applies a tint over the back image instead of replacing the image.
        ivBack.imageTintList = ColorStateList.valueOf(color)
    }

    fun setBackImageRes(res: Int) {
        ivBack.setImageResource(res)
    }

    /**
     * Returns the back button so callers can adjust it beyond what these setters offer.
     */
    fun getBackView(): ImageView = ivBack

}
