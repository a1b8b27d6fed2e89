/*
 * Keeps a multi-select answer as a string, stored as a JSON array when set from a list, and
 * derives a display label from the design options whose values appear in that data. The init block
 * and both setListData overloads rebuild the label through generateCheckBoxDataLabel. The item
 * counts as complete when CheckBoxDataUtil.getResult finds at least one value.
 */
package com.dormera.lib_form_collect.model.form_item

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.dormera.lib_scoring_tool.core.model.FormDesignData
import com.dormera.lib_scoring_tool.core.util.CheckBoxDataUtil
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.model.FormItemData

class CheckBoxFormItemBean @JvmOverloads constructor(
    designData: FormDesignData? = null,
    data: FormItemData = FormItemData(),
    itemState: FormItemState = FormItemState()
) : FormItemBean(designData, data, itemState) {

    companion object {
        const val CHECK_BOX_UN_SET = -1
        const val CHECK_BOX_ERROR = 0
        const val CHECK_BOX_RIGHT = 1
    }

    init {
        LogUtils.d("CheckBoxScoreItemBean init")
        generateCheckBoxDataLabel()
    }

    override fun copy(): FormItemBean {
        return CheckBoxFormItemBean(
            designData?.copy(),
            mData.copy(),
            itemState.copy(),
        )
    }

    /**
     * Walks the options in design order, not data order, joining labels with a full-width comma.
     * For example, with options A, B and C whose values getResult returns for A and C, the label
     * is "A，C".
     */
    fun generateCheckBoxDataLabel() {
        val result = CheckBoxDataUtil.getResult(getData())
        val label = java.lang.StringBuilder()
        designAttr?.options?.forEach {
            if (it.value != null && result.contains(it.value!!)) {
                label.append(it.label)
                label.append("，")
            }
        }
        // Drops the trailing separator; if no option matched, the label stays empty.
        if (label.endsWith("，")) {
            label.deleteCharAt(label.length - 1)
        }
        setDataLabel(label.toString())
    }

    fun setListData(value: List<String>?) {
        if (value.isNullOrEmpty()) {
            setData("")
        } else {
            // Gson turns a list such as a, b into the JSON array text ["a","b"].
            val gson = Gson()
            val dataString = gson.toJson(value)
            setData(dataString)
            generateCheckBoxDataLabel()
        }
    }

    /**
     * Stores the raw string as given, with null stored as the empty string, then rebuilds the
     * label from it.
     */
    fun setListData(value: String?) {
        setData(value ?: "")
        generateCheckBoxDataLabel()
    }

    override fun isComplete(): Boolean {
        return CheckBoxDataUtil.getResult(getData()).size > 0
    }
}
