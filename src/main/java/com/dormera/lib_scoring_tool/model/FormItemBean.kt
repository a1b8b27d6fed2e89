/*
 * Holds one form control's design definition together with its entered value, label, maximum score
 * and display state. Construction parses the design's private attributes and derives a data type
 * from the control type. That data type decides what counts as complete and how two items' values
 * are compared. Reads go through the open getters, so subclasses can compute values when they are
 * read.
 */
package com.dormera.lib_scoring_tool.model

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.dormera.lib_scoring_tool.core.model.DataValueWithUnit
import com.dormera.lib_scoring_tool.core.model.FormDesignAttr
import com.dormera.lib_scoring_tool.core.model.FormDesignData

open class FormItemBean(
    var designData: FormDesignData? = null,
    protected var mData: FormItemData = FormItemData(),
    var itemState: FormItemState = FormItemState(),
) {
    var designAttr: FormDesignAttr? = null
    var dataType: Int = 0

    init {
        try {
            // A parse failure leaves designAttr null, so later suffix and options checks see no
            // attributes instead of throwing.
            designAttr = Gson().fromJson(designData?.privateAttr, FormDesignAttr::class.java)
        } catch (e: Exception) {
            LogUtils.e("parse privateAttr error")
        }
        // Example: input-text with a non-empty suffix yields FORM_ITEM_DATA_TYPE_UNIT; input-text
        // without a suffix, or any other control type, yields FORM_ITEM_DATA_TYPE_STRING.
        dataType = if (designData?.selectedControlType == "input-number-unit") {
            1
        } else if (designData?.selectedControlType == "input-text") {
            if (designAttr?.suffix.isNullOrEmpty()) FORM_ITEM_DATA_TYPE_STRING else FORM_ITEM_DATA_TYPE_UNIT
        } else {
            FORM_ITEM_DATA_TYPE_STRING
        }
        // Any dataType already in the passed FormItemData is overwritten, so copies re-derive it
        // from the design.
        mData.dataType = dataType
    }

    /** The accessors below in property form, as most callers read them. */
    val data: String
        /**
         * The explicit JVM names stop these property getters from clashing with getData,
         * getDataLabel and the other functions that share their JVM signatures.
         */
        @JvmName("dataProperty") get() = getData()
    var dataLabel: String
        @JvmName("dataLabelProperty") get() = getDataLabel()
        @JvmName("dataLabelAssign") set(value) = setDataLabel(value)
    val maxScore: Int
        @JvmName("maxScoreProperty") get() = getMaxScore()
    val isComplete: Boolean
        @JvmName("isCompleteProperty") get() = isComplete()
    val dataWithUnit: DataValueWithUnit?
        @JvmName("dataWithUnitProperty") get() = getDataWithUnit()

    /**
     * The label defaults to the raw value, so setData("5") sets both value and label to 5.
     */
    fun setData(value: String?, label: String? = value) {
        mData.value = value
        setDataLabel(label)
    }

    fun setDataLabel(label: String?) {
        mData.label = label
    }

    fun setMaxScore(maxScore: Int) {
        mData.maxScore = maxScore
    }

    open fun getData(): String {
        return mData.value ?: ""
    }

    fun getDataLabel(): String {
        return mData.label ?: ""
    }

    open fun getMaxScore(): Int {
        return mData.maxScore
    }

    fun setDataWithUnit(bean: DataValueWithUnit?) {
        mData.dataWithUnit = bean
        mData.label = bean?.magnitude ?: ""
    }

    fun getDataWithUnit(): DataValueWithUnit? {
        return mData.dataWithUnit
    }

    open fun copy() : FormItemBean {
        // The constructor re-runs init, so designAttr and dataType are parsed again from the
        // copied design.
        return FormItemBean(designData?.copy(), mData.copy(dataWithUnit = mData.dataWithUnit?.copy()), itemState.copy())
    }

    open fun isComplete(): Boolean {
        if (designData?.selectedControlType == "label") {
            return true
        }
        if (dataType == FORM_ITEM_DATA_TYPE_UNIT) {
            // Unit items are complete on a non-empty magnitude, and their plain value is not
            // checked.
            return !getDataWithUnit()?.magnitude.isNullOrEmpty()
        }
        return !getData().isNullOrEmpty()
    }

    open fun designItemEqual(itemBean: FormItemBean) : Boolean {
        return designData?.identifier == itemBean.designData?.identifier
    }

    /**
     * Values of any other type, including FORM_ITEM_DATA_TYPE_INT, never compare equal, and a unit
     * item with no unit value is unequal even to another empty one.
     */
    fun equalsData(otherItemBea: FormItemBean): Boolean {
        if (mData.dataType != otherItemBea.mData.dataType) {
            return false
        }
        if (mData.dataType == FORM_ITEM_DATA_TYPE_STRING) {
            return getData() == otherItemBea.getData()
        }
        var isEqual = false
        if (mData.dataType == FORM_ITEM_DATA_TYPE_UNIT) {
            getDataWithUnit()?.let {
                isEqual = it == otherItemBea.getDataWithUnit()
            }
        }
        return isEqual
    }

    data class FormItemState(
        var isEnabled: Boolean = true,
        var isUnScore: Boolean = true,
        var layer: Int = -1
    ) {
        override fun toString(): String {
            return "isEnabled:$isEnabled"
        }
    }

    companion object {
        const val CHECK_BOX_RIGHT = 1
        const val CHECK_BOX_ERROR = 0
        const val CHECK_BOX_UN_SET = -1
    }
}
