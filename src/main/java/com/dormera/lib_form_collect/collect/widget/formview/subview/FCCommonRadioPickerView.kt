/*
 * Shows a single-choice bottom picker built on an OptionWheelLayout. setFormItemBean keeps only
 * the available options and hands them to the wheel. It then preselects the option whose value
 * equals the bean's data, sets the title from nameZh and sizes the wheel from the longest label.
 * Scrolling the wheel updates mSelectedIndex through its listener. On confirm, the bean is written
 * and mOnItemDataChanged fires only when the index differs from the one matched at load and is a
 * valid index. mOnComplete runs on both confirm and cancel.
 */
package com.dormera.lib_form_collect.collect.widget.formview.subview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout
import com.dormera.lib_form_collect.R
import com.dormera.lib_scoring_tool.core.model.Options
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.ViewUtil

/**
 * Description:单选底部弹窗
 */
class FCCommonRadioPickerView : BaseFormSubView {

    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var tvTitle: TextView
    private lateinit var optionWheelLayout: OptionWheelLayout
    /**
     * This is an index into mOptionsList that follows the wheel's scrolls. Its start value of 0
     * lines up with the wheel's first entry when no option is preselected.
     */
    private var mSelectedIndex = 0
    private var mOptionsList: ArrayList<Options> = arrayListOf()

    // 初始选中的INDEX
    private var mOriginSelectedIndex = -1;

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        inflate(context, R.layout.fc_view_common_radio_picker, this)
        findView()
        initView()
    }

    private fun findView() {
        tvCancel = findViewById(R.id.tv_cancel)
        tvTitle = findViewById(R.id.tv_title)
        tvConfirm = findViewById(R.id.tv_confirm)
        optionWheelLayout = findViewById(R.id.wheel_option)
    }

    private fun initView() {
        initWheelLayout()
        //取消事件
        tvCancel.setOnClickListener {
            mOnComplete?.invoke()
        }

        // 确定事件
        tvConfirm.setOnClickListener {
            mFormItemBean?.let {
                // 如果选中的选项有改变，则触发onItemDataChange
                if (mOriginSelectedIndex != mSelectedIndex && mSelectedIndex in mOptionsList.indices) {
                    setItemData()
                    mOnItemDataChanged?.invoke(it)
                }
            }
            mOnComplete?.invoke()
        }

    }

    /**
     * 初始化pickview
     */
    private fun initWheelLayout() {
        // The normal and selected text use the same size, so only the color marks the selection.
        optionWheelLayout.setTextSize(resources.getDimension(R.dimen.jh_sp_15))
        optionWheelLayout.setSelectedTextSize(resources.getDimension(R.dimen.jh_sp_15))
        optionWheelLayout.setTextColor(ContextCompat.getColor(context, R.color.fc_color_72))
        optionWheelLayout.setSelectedTextColor(
            ContextCompat.getColor(
                context,
                R.color.fc_color_text_black
            )
        )
        optionWheelLayout.setIndicatorColor(ContextCompat.getColor(context, R.color.fc_color_primary))
        // 选择器滑动回调函数
        optionWheelLayout.setOnOptionSelectedListener { index, item ->
            mSelectedIndex = index
            LogUtils.d("mSelectedIndex:" + index);
        }
    }

    private fun initWheelLayoutData(bean: FormItemBean) {
        // Clearing the list stops repeated setFormItemBean calls from adding the options twice.
        mOptionsList.clear()
        bean.designAttr?.options?.forEach {
            // 只保留可用的选项
            if (it.isAvailable) {
                mOptionsList.add(it)
            }
        }
        // The wheel gets its data before setDefaultValue, so the default item is one of the items
        // it holds.
        optionWheelLayout.setData(mOptionsList)
        // 开始设置默认选中
        if (!TextUtils.isEmpty(bean.data)) {
            // length is the last index. For an empty list it is -1, and the range 0..-1 runs no
            // iterations.
            val length = mOptionsList.size - 1
            loop@ for (i in 0..length) {
                val item = mOptionsList[i]
                // 匹配到数据
                if (item.value == bean.data) {
                    mSelectedIndex = i
                    mOriginSelectedIndex = i
                    optionWheelLayout.setDefaultValue(item)
                    break@loop
                }
            }
        }
        // The width is computed only after mOptionsList is filled, because getMaxLenString reads
        // it.
        setBodyWidth()
    }

    /**
     * 设置view
     */
    override fun setFormItemBean(bean: FormItemBean) {
        super.setFormItemBean(bean)
        setViewData(bean)
    }

    private fun setViewData(bean: FormItemBean) {
        initWheelLayoutData(bean)
        bean.designData?.nameZh.let {
            tvTitle.text = it
        }
    }

    /**
     * 通过最长字符串设置选择器宽度
     */
    private fun setBodyWidth() {
        val longest = getMaxLenString()

        val textInformWidth =
            ViewUtil.getTextViewWidth(context, longest, R.dimen.jh_sp_15)
        // The width is capped at the app screen width. For example, a measured 1200px on a 1080px
        // screen gives 1080.
        val basketWidth = ScreenUtils.getAppScreenWidth()
        // The layout params are changed and then assigned back so that the new width takes effect.
        val textParams: ViewGroup.LayoutParams = optionWheelLayout.layoutParams
        var wantWidth: Int
        if (textInformWidth > basketWidth) {
            wantWidth = basketWidth
        } else {
            wantWidth = textInformWidth
        }
        textParams.width = wantWidth
        optionWheelLayout.layoutParams = textParams
    }


    /**
     * 生成用于测量宽度的占位字符串：最长选项文字有几个字就放几个"一"，再多加一个
     */
    private fun getMaxLenString(): String {
        var longest = ""
        for (data in mOptionsList) {
            // A null label counts as length 0, and on a tie the earlier label is kept.
            if ((data.label?.length ?: 0) > longest.length) {
                longest = data.label!!
            }
        }
        var result = ""
        // 没有选项文字时按一个字计算
        if (longest.isEmpty()) {
            result = "一"
        } else {
            for (i in 0..longest.length - 1) {
                result += "一"
            }
        }
        // Example: labels "ab" and "abcd" give four "一" plus one, so five in all. With no labels,
        // or only empty ones, the result is two.
        return result + "一"
    }

    /**
     * 把选中的选项写入表单数据
     */
    private fun setItemData() {
        // This runs only after confirm's index check, so mSelectedIndex lies within mOptionsList.
        // Both the option's value and its label go to setData.
        val value = mOptionsList[mSelectedIndex].value;
        mFormItemBean?.setData(value, mOptionsList[mSelectedIndex].label)
    }

}
