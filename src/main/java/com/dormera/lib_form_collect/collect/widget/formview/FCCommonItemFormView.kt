/*
 * Shows one form item as a read-only summary row with a title, the current value or a hint chosen
 * by control type, a required marker and a warning icon. The constructor inflates the layout and
 * binds the child views. setScoreItemBean is the entry point: it passes the item to the
 * superclass, sets the hint and warning icon from the item, then fills title, value and required
 * marker from mScoreItemBean. The hint can be set twice, first in initContentTextView and again in
 * setValueData when the label is empty, and the auto-calculation hint is applied last each time.
 */
package com.dormera.lib_form_collect.collect.widget.formview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dormera.lib_form_collect.R
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.widget.formview.FormView

class FCCommonItemFormView : FormView {
    /**
     * All four views are bound in findView from the constructor, so reading them before
     * construction ends throws.
     */
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var tvRequired: TextView
    private lateinit var imgJg: ImageView

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // Inflating into this view must come before initView, or findViewById in findView finds no
        // children.
        View.inflate(context, R.layout.fc_view_common_item_form, this)
        initView()
    }

    private fun findView() {
        tvTitle = findViewById(R.id.tv_title)
        tvContent = findViewById(R.id.tv_content)
        tvRequired = findViewById(R.id.tv_required)
        imgJg = findViewById(R.id.jg)
    }

    private fun initView() {
        findView()
    }

    override fun getResult() {
    }

    /**
     * 初始化输入框
     */
    private fun initContentTextView(itemBean: FormItemBean) {
        // Select-like controls get "please select", typed inputs get "please fill in", countable
        // gets the auto-calculation hint, and a null or unknown control type gets an empty hint.
        tvContent.hint = when (itemBean.designData?.selectedControlType) {
            "select",
            "date-time-picker",
            "radio",  //单选框
            "date-interval",
            "cascade-select",
            "checkbox" -> context.getString(R.string.fc_please_select)


            "input-number",
            "input-textarea",
            "input-text",
            "input-number-unit" -> context.getString(R.string.fc_please_fill_in)

            "countable" -> context.getString(R.string.fc_auto_calculation)
            else -> ""
        }

        initCustomContentTextView(itemBean)

        setVisibility(itemBean)
    }

    /**
     * 针对不同不同项，设置是否显示报警组件
     */
    private fun setVisibility(item: FormItemBean) {
        // A null designData or isWarning counts as false, and GONE frees the icon's space.
        val isVisibility = item.designData?.isWarning ?: false
        if (isVisibility) {
            imgJg.visibility = View.VISIBLE
        } else {
            imgJg.visibility = View.GONE
        }
    }

    private fun initCustomContentTextView(itemBean: FormItemBean) {
        if (CollectFormUtil.isAutoGenerateItem(itemBean)) {
            tvContent.hint = context.getString(R.string.fc_auto_calculation)
        }
    }


    /**
     * 初始化值
     */
    override fun setScoreItemBean(itemBean: FormItemBean) {
        // setValueData reads mScoreItemBean, not the argument, so it runs only after the
        // superclass call.
        super.setScoreItemBean(itemBean)

        initContentTextView(itemBean)

        setValueData()
    }

    private fun setValueData() {

        tvTitle.text = mScoreItemBean.designData?.nameZh?.trim()

        // Number-with-unit items, and text items with a non-empty suffix, show dataWithUnit
        // instead of dataLabel.
        val isInputNumUnit = mScoreItemBean.designData?.selectedControlType == "input-number-unit"

        // 如果是输入框带单位 则在已有值后面加上单位
        val isInputTextWithSuffix =
            mScoreItemBean.designData?.selectedControlType == "input-text"
                    && !mScoreItemBean?.designAttr?.suffix.isNullOrEmpty()

        if (isInputNumUnit || isInputTextWithSuffix) {
            // If dataWithUnit is null, the text becomes null and the field shows empty.
            tvContent.text = mScoreItemBean.dataWithUnit?.toString()?.trim();
        } else {

            // 如果值为空
            val dataLabel = mScoreItemBean.dataLabel.trim()

            // An empty label clears the text so the hint becomes visible; the hint is rebuilt with
            // the same type mapping and auto-calculation override as initContentTextView.
            if (TextUtils.isEmpty(dataLabel)) {
                tvContent.text = ""

                tvContent.hint = when (mScoreItemBean.designData?.selectedControlType) {
                    "select",
                    "date-time-picker",
                    "radio",  //单选框
                    "date-interval",
                    "cascade-select",
                    "checkbox" -> context.getString(R.string.fc_please_select)

                    "input-number",
                    "input-textarea",
                    "input-text",
                    "input-number-unit" -> context.getString(R.string.fc_please_fill_in)

                    "countable" -> context.getString(R.string.fc_auto_calculation)
                    else -> ""
                }
                initCustomContentTextView(mScoreItemBean)
            } else {
                // The length is measured after trimming. A 101-character label shows "点击查看"
                // instead of the value, while one of exactly 100 characters is shown in full.
                if (dataLabel.length > 100) {
                    tvContent.text = "点击查看"
                } else {
                    tvContent.text = mScoreItemBean.dataLabel.trim()
                }
            }


        }

        // A null required flag hides the marker.
        val isRequired = mScoreItemBean.designData?.required ?: false

        if (isRequired) {
            tvRequired.visibility = View.VISIBLE
        } else {
            tvRequired.visibility = View.GONE
        }

    }
}
