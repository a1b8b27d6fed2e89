/*
 * Shows a two-option person-sex filter in which at most one chip, men or women, is selected, and
 * tapping the selected chip clears it. The choice is held only in mSelectOptionIndex, and every
 * change goes through setSelectOption, which repaints both chips. getSelectOption maps the index
 * back to a copy of the matching bean, or to an empty bean that carries the same filterKey.
 * Callers that supply their own beans through initItemBean should do so before setSelectItemBean,
 * because that method matches against the stored beans.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.model.DossierFilterItemBean

/**
 * 更多筛选之人员性别
 * @property mSelectOptionIndex Int
 */
class DossierMoreFilterSexView@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * mSelectOptionIndex holds one of these indexes, and NONE (-1) means no chip is selected. Any
     * other value passed to setSelectOption is stored but leaves both chips unselected.
     */
    companion object {
        const val MORE_FILTER_SEX_OPTION_INDEX_NONE = -1;
        const val MORE_FILTER_SEX_OPTION_INDEX_MEN = 0;
        const val MORE_FILTER_SEX_OPTION_INDEX_WOMEN = 1;
    }

    private lateinit var tvMen: TextView
    private lateinit var tvWomen : TextView
    private lateinit var tvTitle: TextView

    /**
     * These default beans are used until initItemBean replaces them. All three share one
     * filterKey, so an empty selection still names the same filter.
     */
    private var mMenFilterItemBean = DossierFilterItemBean(label = "男", value = "1", filterKey = "Sex_Code_M")
    private var mWomenFilterItemBean = DossierFilterItemBean(label = "女", value = "2", filterKey = "Sex_Code_M")
    /**
     * A copy of this bean is returned when nothing is selected, and initItemBean overwrites its
     * filterKey with the women bean's key.
     */
    private var mEmptyFilterItemBean = DossierFilterItemBean(label = "", value = "", filterKey = "Sex_Code_M")
    // 当前选择的选项的下标
    private var mSelectOptionIndex = MORE_FILTER_SEX_OPTION_INDEX_NONE;

    /**
     * The order matters: inflating must come before findView, and findView before initView,
     * because reading a lateinit field before it is assigned throws.
     */
    init {
        View.inflate(context, R.layout.do_view_more_filter_sex, this);
        findView()
        initView()
    }

    private fun findView(){
        tvMen = findViewById(R.id.tv_men)
        tvWomen = findViewById(R.id.tv_women)
        tvTitle = findViewById(R.id.textView5)
    }

    private fun initView(){
        // Each chip toggles. Tapping the selected chip returns to NONE, and tapping the other chip
        // moves the selection there, so at most one chip is highlighted.
        tvMen.setOnClickListener {
            if (mSelectOptionIndex == MORE_FILTER_SEX_OPTION_INDEX_MEN) {
                // 取消
                setSelectOption(MORE_FILTER_SEX_OPTION_INDEX_NONE)
            } else {
                setSelectOption(MORE_FILTER_SEX_OPTION_INDEX_MEN)
            }
        }

        tvWomen.setOnClickListener {
            if (mSelectOptionIndex == MORE_FILTER_SEX_OPTION_INDEX_WOMEN) {
                // 取消
                setSelectOption(MORE_FILTER_SEX_OPTION_INDEX_NONE)
            } else {
                setSelectOption(MORE_FILTER_SEX_OPTION_INDEX_WOMEN)
            }
        }
    }

    /**
     * 设置选择的选项
     * @param optionIndex Int
     */
    public fun setSelectOption(optionIndex : Int) {
        // The index is stored first, then both chips are reset to the normal style before the
        // chosen one is highlighted. For example, switching from men to women leaves no stale
        // highlight on men, and NONE leaves both chips normal.
        mSelectOptionIndex = optionIndex
        // 初始化
        tvMen.setTextColor(ContextCompat.getColor(context, R.color.do_text_black))
        tvMen.setBackgroundResource(R.drawable.do_bg_more_filter_option_normal)

        tvWomen.setTextColor(ContextCompat.getColor(context, R.color.do_text_black))
        tvWomen.setBackgroundResource(R.drawable.do_bg_more_filter_option_normal)

        when (optionIndex) {
            MORE_FILTER_SEX_OPTION_INDEX_MEN -> {
                tvMen.setTextColor(ContextCompat.getColor(context, R.color.do_color_primary))
                tvMen.setBackgroundResource(R.drawable.do_bg_more_filter_option_selected)
            }
            MORE_FILTER_SEX_OPTION_INDEX_WOMEN -> {
                tvWomen.setTextColor(ContextCompat.getColor(context, R.color.do_color_primary))
                tvWomen.setBackgroundResource(R.drawable.do_bg_more_filter_option_selected)
            }
        }
    }

    /**
     * 获取选择的选项
     */
    public fun getSelectOption() : DossierFilterItemBean {
        // Copies are returned, so editing the result does not change the stored beans that
        // setSelectItemBean compares against.
        return when (mSelectOptionIndex) {
            MORE_FILTER_SEX_OPTION_INDEX_MEN -> {
                mMenFilterItemBean.copy()
            }
            MORE_FILTER_SEX_OPTION_INDEX_WOMEN -> {
                mWomenFilterItemBean.copy()
            }
            else -> {
                mEmptyFilterItemBean.copy()
            }
        }
    }

    /**
     * 初始化更多筛选， 人员性别的选项
     * @param menFilterItemBean DossierFilterItemBean
     * @param womenFilterItemBean DossierFilterItemBean
     */
    public fun initItemBean(menFilterItemBean : DossierFilterItemBean, womenFilterItemBean : DossierFilterItemBean) {
        // Replaces the beans and the chip labels but not mSelectOptionIndex, and it does not
        // repaint the chips.
        mMenFilterItemBean = menFilterItemBean
        mWomenFilterItemBean = womenFilterItemBean
        mEmptyFilterItemBean.filterKey = womenFilterItemBean.filterKey
        tvMen.text = mMenFilterItemBean.label
        tvWomen.text = mWomenFilterItemBean.label
    }

    /**
     * 设置选中的选项
     * @param bean DossierFilterItemBean?
     */
    public fun setSelectItemBean(bean : DossierFilterItemBean?) {
        // A when with a subject compares by equals, so a bean equal in value to a stored one, such
        // as a copy from getSelectOption, selects that chip. Null or any other bean clears the
        // selection.
        when(bean) {
            mMenFilterItemBean -> {
                setSelectOption(MORE_FILTER_SEX_OPTION_INDEX_MEN)
            }
            mWomenFilterItemBean -> {
                setSelectOption(MORE_FILTER_SEX_OPTION_INDEX_WOMEN)
            }
            else -> {
                setSelectOption(MORE_FILTER_SEX_OPTION_INDEX_NONE)
            }
        }
    }

    public fun setTitle(title : String) {
        tvTitle.text = title
    }

    /**
     * Clears only the selection and the chip styling; the beans and labels stay as they are.
     */
    public fun reset() {
        setSelectOption(MORE_FILTER_SEX_OPTION_INDEX_NONE)
    }
}
