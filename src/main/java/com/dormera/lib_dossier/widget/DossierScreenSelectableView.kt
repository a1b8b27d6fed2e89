/*
 * Shows a tappable title with an arrow icon. The title comes from the do_title attribute or from
 * setTitle, and setOpenView switches the icon and the title colour between an open look and a
 * closed look. A tap on the container, unless LimitClickUtil flags it as a fast repeat, passes
 * mSortType to the callback set through setOnSortTypeChange. The click handler never calls
 * setOpenView, so the caller drives the open or closed look.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormera.lib_dossier.R
import com.dormera.lib_scoring_tool.util.LimitClickUtil

class DossierScreenSelectableView@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private lateinit var clContainer: ConstraintLayout
    private lateinit var tvTitle: TextView
    private lateinit var img: ImageView

    private var mSortType = 0;

    private var mTitle = ""

    /**
     * This callback receives mSortType on each accepted click; while it is null, taps do nothing.
     */
    private var mOnSortTypeChange: ((sortType: Int) -> Unit?)? = null

    /**
     * initViewAttr runs before initView, so mTitle is already set when the title TextView is
     * filled.
     */
    init {
        View.inflate(context, R.layout.do_view_screen_selectable, this)
        initViewAttr(attrs);
        initView()
    }

    /**
     * Without attributes, as when the view is built in code, mTitle stays empty until setTitle is
     * called. The typed array is recycled as soon as it has been read.
     */
    private fun initViewAttr(attrs: AttributeSet?) {
        if (attrs == null) {
            return;
        }
        context.obtainStyledAttributes(attrs, R.styleable.DossierScreenSelectableView).apply {
            mTitle = getString(R.styleable.DossierScreenSelectableView_do_title) ?: ""
            recycle()
        }
    }

    private fun initView() {
        clContainer = findViewById(R.id.cl_container)
        tvTitle = findViewById(R.id.tv_title)
        img = findViewById(R.id.zk)

        tvTitle.text = mTitle

        // The clicked container's hash code is the key for the fast-click check.
        clContainer.setOnClickListener {
            // 防止快速重复点击
            if (LimitClickUtil.isFastCLick(it.hashCode())) {
                return@setOnClickListener
            }
            mOnSortTypeChange?.invoke(mSortType);
        }
    }

    public fun setOpenView(select: Boolean) {
        if(select){
            img.setImageResource(R.mipmap.do_icon_open)
            tvTitle.setTextColor(context.getResources().getColor(R.color.do_color_primary))
        }else{
            img.setImageResource(R.mipmap.do_small_icon_down_3)
            tvTitle.setTextColor(context.getResources().getColor(R.color.do_text_black))
        }
    }

    public fun setOnSortTypeChange(onSortTypeChange: ((Int) -> Unit)?) {
        mOnSortTypeChange = onSortTypeChange;
    }

    public fun setTitle(title: String) {
        mTitle = title;
        tvTitle.text = title;
    }

}
