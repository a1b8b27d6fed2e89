/*
 * Shows a title, a small icon and a pair of ascending and descending arrows, and it cycles a sort
 * order on each tap. mSortType is 0 for no sort, 1 for ascending and 2 for descending. A tap first
 * checks mUsable and LimitClickUtil, then moves the order and reports the new value through the
 * callback. setSortType repaints the arrows from that value without firing the callback, so
 * changes the owner makes in code stay silent.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dormera.lib_dossier.R
import com.dormera.lib_scoring_tool.util.LimitClickUtil

/**
 * 自定义SortSelectableView控件
 */
class DossierSortSelectableView@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), DossierViewUsableInterface {

    private lateinit var clContainer: ConstraintLayout
    private lateinit var tvTitle: TextView
    private lateinit var ivSmallIcon: ImageView
    private lateinit var ivSortAsc: ImageView
    private lateinit var ivSortDesc: ImageView

    // 排序方式: 0 无排序, 1 升序, 2 降序
    private var mSortType = 0;

    // 文字标题
    private var mTitle = ""

    // 小图标的Id
    private var mSmallIconResId = 0;

    // 排序值发生改变的回调
    private var mOnSortTypeChange: ((sortType: Int) -> Unit?)? = null

    // 控件是否可用
    private var mUsable: Boolean = true

    init {
        View.inflate(context, R.layout.do_view_sort_selectable, this)
        initViewAttr(attrs);
        initView()
    }
    private fun initViewAttr(attrs: AttributeSet?) {
        if (attrs == null) {
            return;
        }
        context.obtainStyledAttributes(attrs, R.styleable.DossierSortSelectableView).apply {
            mTitle = getString(R.styleable.DossierSortSelectableView_do_title) ?: ""
            // When do_small_icon is absent, the icon falls back to do_small_icon_time. When attrs
            // is null this method returns early, and mSmallIconResId stays 0.
            mSmallIconResId = getResourceId(
                R.styleable.DossierSortSelectableView_do_small_icon,
                R.mipmap.do_small_icon_time
            );
            recycle()
        }
    }

    private fun initView() {
        clContainer = findViewById(R.id.cl_container)
        tvTitle = findViewById(R.id.tv_title)
        ivSmallIcon = findViewById(R.id.iv_small_icon);
        ivSortAsc = findViewById(R.id.iv_sort_asc);
        ivSortDesc = findViewById(R.id.iv_sort_desc);
        tvTitle.text = mTitle;
        ivSmallIcon.setImageResource(mSmallIconResId);
        clContainer.setOnClickListener {
            if (!isUsable()) { // 控件被禁用
                return@setOnClickListener
            }
            // 防止快速重复点击
            if (LimitClickUtil.isFastCLick(it.hashCode())) {
                return@setOnClickListener
            }
            // From 0 or 1 a tap goes to 2, and from 2 it goes to 1, so taps alternate 2, 1, 2 and
            // never return to 0. Any other stored value is left unchanged but is still reported.
            when(mSortType) {
                0 -> {
                    // 降序
                    setSortType(2)
                }
                1 -> {
                    // 降序
                    setSortType(2)
                }
                2 -> {
                    // 升序
                    setSortType(1)
                }
            }
            // This runs after setSortType, so the callback sees the updated value.
            mOnSortTypeChange?.invoke(mSortType);
        }
    }

    public fun setTitle(title : String) {
        mTitle = title;
        tvTitle.text = title;
    }

    /**
     * Sets the title and both arrows to black, then tints only the active arrow. A type of 0 or an
     * unknown value leaves both arrows black, and the title always ends up black.
     */
    public fun setSortType(type: Int) {
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.do_text_black))
        ivSortAsc.setColorFilter(ContextCompat.getColor(context, R.color.do_text_black))
        ivSortDesc.setColorFilter(ContextCompat.getColor(context, R.color.do_text_black))
        mSortType = type;
        when(type) {
            1 -> {
                ivSortAsc.setColorFilter(ContextCompat.getColor(context, R.color.do_color_primary))
            }
            2 -> {
                ivSortDesc.setColorFilter(ContextCompat.getColor(context, R.color.do_color_primary))
            }
        }
    }

    public fun setOnSortTypeChange(onSortTypeChange: ((Int) -> Unit?)?) {
        mOnSortTypeChange = onSortTypeChange;
    }

    /**
     * This flag only gates clicks in the container's listener; it does not change how the view
     * looks.
     */
    override fun setUsable(value: Boolean) {
        mUsable = value
    }

    override fun isUsable(): Boolean {
        return mUsable
    }
}
