/*
 * Chooses the form sub-view for an item from its design control type. The function returns null
 * for types it does not handle.
 */
package com.dormera.lib_form_collect.collect.widget.formview.subview

import android.content.Context

import com.dormera.lib_scoring_tool.model.FormItemBean

object FormSubViewFactory {

    /**
     * 获取对应的子view
     */
    fun create(context: Context, formItemBean: FormItemBean): BaseFormSubView? {
        // Throws if designData is null.
        return when (formItemBean.designData!!.selectedControlType) {
            "input-text",
            "input-number",
            "input-textarea",
            "input-number-unit" -> {
                FCCommonEditView(context)
            }
            "radio" -> {
                // Throws if identifier is null. A radio whose identifier contains "fchr" gets no
                // view here.
                if (formItemBean.designData!!.identifier!!.contains("fchr")) {
                    null
                } else {
                    FCCommonRadioPickerView(context)
                }
            }
            "select" -> {
                FCCommonRadioPickerView(context)
            }
            "checkbox" -> {
                FCCheckBoxPickerView(context)
            }
            "date-time-picker" -> {
                FCDatePickerView(context)
            }
            "cascade-select" -> {
                // Only this data set name yields the address picker. Every other cascade data set
                // returns null.
                if (formItemBean.designAttr?.dataSetName == "行政区划") {
                    FCAddressPickerView(context)
                } else {
                    null
                }
            }

            else -> {
                null
            }
        }
    }
}
