/*
 * A toolbar view whose title text and the visibility of its back button and title come from XML
 * attributes read once at construction. These values are then applied to the inflated child views.
 * Back-button clicks go to a callback set with setOnBack. setTitle and setToolbarBgColor change
 * the title and the background afterwards.
 */
package com.dormera.lib_scoring_tool.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormera.lib_scoring_tool.R

/**
 * 自定义toolbar
 */
class ScoreToolbarView(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {
    // toolbar标题
    private var mTitle: String = ""

    // 是否展示返回按钮
    private var mIsShowBack: Boolean = true

    // 是否展示标题
    private var mIsShowTitle: Boolean = true

    // 返回按钮事件
    private var mOnBackFun: (() -> Unit)? = null

    // UI模块
    private lateinit var ivBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var clContainer: ConstraintLayout

    init {
        inflate(context, R.layout.view_score_toolbar, this)
        // Attributes must be read before initView, because initView copies the fields into the
        // views only once. Without XML attributes the defaults stay: an empty title with both the
        // title and the back button shown.
        initViewAttr(attrs)
        initView()
    }

    fun setOnBack(onBack: (() -> Unit)?) {
        mOnBackFun = onBack
    }

    private fun initView() {
        ivBack = findViewById(R.id.iv_back)
        tvTitle = findViewById(R.id.tv_title)
        clContainer = findViewById(R.id.cl_container)

        tvTitle.text = mTitle
        tvTitle.visibility = if (mIsShowTitle) View.VISIBLE else View.GONE
        ivBack.visibility = if (mIsShowBack) View.VISIBLE else View.GONE

        // The callback is read when the click happens, so setOnBack takes effect whenever it is
        // called. With no callback set, a click does nothing.
        ivBack.setOnClickListener {
            mOnBackFun?.invoke()
        }
    }

    private fun initViewAttr(attrs: AttributeSet?) {
        if (attrs == null) {
            return
        }

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScoreToolbarView)
        mTitle = typedArray.getString(R.styleable.ScoreToolbarView_st_title) ?: ""
        mIsShowBack = typedArray.getBoolean(R.styleable.ScoreToolbarView_st_is_show_back, true)
        mIsShowBack = typedArray.getBoolean(R.styleable.ScoreToolbarView_st_is_show_back, true)
        mIsShowTitle = typedArray.getBoolean(R.styleable.ScoreToolbarView_st_is_show_title, true)
        // After recycle the TypedArray goes back to the system pool and must not be read again.
        typedArray.recycle()
    }

    /**
     * Updates the stored title and the view together. The title's visibility, fixed from
     * st_is_show_title at construction, is left unchanged.
     */
    fun setTitle(title: String) {
        mTitle = title
        tvTitle.text = mTitle
    }

    fun setToolbarBgColor(color: Int) {
        clContainer.setBackgroundColor(color)
    }
}
