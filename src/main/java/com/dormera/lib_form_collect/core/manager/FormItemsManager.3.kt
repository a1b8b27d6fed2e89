package com.dormera.lib_form_collect.core.manager

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.dormera.lib_form_collect.core.rule.CollectFormRuleExecutor
import com.dormera.lib_form_collect.model.FCBackUpBean
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.model.ItemRuleModel
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_scoring_tool.core.model.DataValueWithUnit
import com.dormera.lib_scoring_tool.core.model.FormData
import com.dormera.lib_scoring_tool.core.model.isHaveRule
import com.dormera.lib_scoring_tool.model.FormItemBean
import java.util.concurrent.ConcurrentHashMap

class FormItemsManager {
    /**
     * key: formId
     * value: FormSynthesisModel
     */
    private val mFormsMap = ConcurrentHashMap<String, FormSynthesisModel>()

    private val mCollectFormRuleExecutor = CollectFormRuleExecutor(this)

    private val mFormItemDataChangeLiveData = MutableLiveData<Int>()

    private val mFormsRuleRelationManager = FormsRuleRelationManager()

    private var mRemoveFormDataParentId = ""

    private fun removeFormItem(itemBean: FormItemBean, isRemoveBackUpData: Boolean) {
        val formSynthesisModel = mFormsMap[itemBean.designData?.formId] ?: return

        // Recorded before the item leaves the maps; throws if designData or parentId is null.
        mRemoveFormDataParentId = itemBean.designData?.parentId!!

        formSynthesisModel.mFormItemList.remove(itemBean)
        formSynthesisModel.mFormItemMap.remove(itemBean.designData!!.identifier)
        formSynthesisModel.mFormItemTree[itemBean.designData!!.parentId]?.remove(itemBean)

        // Only the first rule with a matching identifier is removed; the break right after removal
        // stops the loop before iterating the list it just modified.
        for (itemRuleModel in formSynthesisModel.mItemRuleModelList) {
            if (itemRuleModel.identifier == itemBean.designData!!.identifier) {
                formSynthesisModel.mItemRuleModelList.remove(itemRuleModel)
                mFormsRuleRelationManager.removeRelation(itemRuleModel)
                break
            }
        }

        formSynthesisModel.run {
            if (isRemoveBackUpData) {
                backUpRemove(itemBean.designData!!.identifier)
            }
        }
    }

    private fun setItemDataWithBackUp(
        formSynthesisModel: FormSynthesisModel,
        identifier: String,
        data: Any
    ) {
        formattedData(formSynthesisModel, identifier, data)?.run {
            formSynthesisModel.putBackUpData(this.data, this.itemBean)
        }
    }

    private fun formattedData(
        formSynthesisModel: FormSynthesisModel,
        identifier: String,
        data: Any
    ): FCBackUpBean? {
        // Declared var so branches that reject the data can null it, which makes the method return
        // null.
        var backUpBean: FormItemBean? =
            formSynthesisModel.mFormItemMap[identifier] ?: return null

        val backUpData: Any? =
            when {
                backUpBean!!.designData?.selectedControlType == "date-time-picker" -> {
                    val repairData = CollectFormUtil.repairDateTime(data as String?)
                    // An unparseable date-time yields no backup.
                    if (repairData == null) {
                        backUpBean = null
                        null
                    } else {
                        repairData
                    }
                }
                backUpBean.designData?.selectedControlType == "checkbox" -> {
                    // Checkbox selections given as a list are stored as a JSON string.
                    if (data is List<*>) Gson().toJson(data)
                    else data.toString()
                }
                backUpBean.dataType == 1 -> {
                    // Maps are read by the "magnitude" and "units" keys; a missing magnitude or
                    // units becomes "".
                    if (data is Map<*, *>) {
                        DataValueWithUnit()
                            .let {
                                (data as Map<String, Any>).run {
                                    it.magnitude = when (get("magnitude")) {
                                        is Double -> {
                                            // A missing or non-numeric accuracy counts as 0, which
                                            // truncates: 3.7 becomes "3", while accuracy 2 keeps
                                            // "3.7".
                                            if ((backUpBean.designAttr?.checkedNumberAccuracy?.toIntOrNull() ?: 0) != 0) {
                                                (get("magnitude") as Double).toString()
                                            } else {
                                                (get("magnitude") as Double).toInt().toString()
                                            }
                                        }
                                        else -> {
                                            get("magnitude")?.run {
                                                this.toString()
                                            } ?: run {
                                                ""
                                            }
                                        }
                                    }

                                    it.units =
                                        (get("units") as String?) ?: ""
                                }
                                it
                            }
                    } else if (data is DataValueWithUnit) {
                        // The backup holds its own copy rather than the caller's instance.
                        data.copy()
                    } else {
                        // Any other data for this data type is rejected.
                        backUpBean = null
                        null
                    }
                }
                backUpBean.designData?.selectedControlType == "input-number" -> {
                    val s =
                        if (data is Double) {
                            // Same accuracy rule as above: 2.9 with accuracy 0 gives "2".
                            if ((backUpBean.designAttr?.checkedNumberAccuracy?.toIntOrNull() ?: 0) != 0)
                                data.toString()
                            else data.toInt().toString()
                        } else {
                            data.toString()
                        }
                    formSynthesisModel.putBackUpData(s, backUpBean)
                    s
                }
                data is Double -> {
                    // Whole doubles drop the fraction: 5.0 gives "5", 5.5 stays "5.5".
                    val intV = data.toInt()
                    if (intV.toDouble() == data) intV.toString()
                    else data.toString()
                }
                else -> data.toString()
            }

        // Null when the identifier is unknown or a branch rejected the data.
        return backUpData?.run {
            FCBackUpBean(this, backUpBean!!)
        }
    }

    /**
     * Builds a form-level rule with an empty identifier; ruleType must be non-null when the form
     * has rules.
     */
    private fun generateFormDataRuleModel(formData: FormData): ItemRuleModel? {
        return if (formData.isHaveRule()) {
            ItemRuleModel(
                formData.formId,
                "",
                formData.logicalConjunction,
                formData.ruleType!!,
                formData.ruleList,
                true
            )
        } else {
            null
        }
    }

    suspend fun refreshEnableItems(
        itemBean: FormItemBean? = null,
        tmpDataMap: Map<String, Any>? = null
    ) {
        LogUtils.d("refreshEnableItems ${tmpDataMap?.size}")

        // Enabled states must settle before group box status is derived from them.
        updateItemsEnabled(itemBean, tmpDataMap)

        refreshGroupBoxItemStatus()

        LogUtils.d("mFormItemDataChangeLiveData 1")
        // postValue can be called off the main thread; several posts before delivery reach
        // observers as one value.
        mFormItemDataChangeLiveData.postValue(1)
    }

    private suspend fun updateItemsEnabled(
        itemBean: FormItemBean? = null,
        tmpDataMap: Map<String, Any>? = null
    ) {
        // Data matches the backup: refresh enabled states via the restore path
        if (itemBean != null && !isDifferBackUpData(itemBean)) {
            refreshItemsEnabledByFormItemForRestoreData(itemBean)
            return
        }

        // Each item whose enabled state changes receives the value stored under its identifier in
        // tmpDataMap, if any.
        mCollectFormRuleExecutor.refreshItemsEnabledByFormItem(itemBean) { desEnabled, formItemBean ->
            onEnableChangedForDataRefresh(
                desEnabled,
                formItemBean,
                tmpDataMap?.get(formItemBean.designData?.identifier)
            )
        }
    }

    /**
     * Disabled items are cleared; re-enabled items get their backed-up data back.
     */
    private suspend fun onEnableChangedForRestoreData(desEnabled: Boolean, itemBean: FormItemBean) {
        if (!desEnabled) {
            clearItemData(itemBean.designData?.formId, itemBean.designData?.identifier)
        } else {
            restoreItemData(itemBean.designData!!.formId!!, itemBean.designData!!.identifier!!)
        }
    }

    internal suspend fun onEnableChangedForDataRefresh(
        desEnabled: Boolean,
        itemBean: FormItemBean,
        tmpData: Any? = null
    ) {
        if (!desEnabled) {
            clearItemData(itemBean.designData?.formId, itemBean.designData?.identifier)
        } else if (isParentEnable(
                itemBean.designData!!.formId!!,
                itemBean.designData!!.identifier!!
            )
        ) {
            if (tmpData == null) {
                setDefaultDataIfNoBackUp(itemBean)
            } else {
                if (!CollectFormUtil.isItemCanSetData(itemBean)) {
                    return
                }

                val oldComplete = itemBean.isComplete

                CollectFormUtil.setItemData(itemBean, tmpData)

                val newComplete = itemBean.isComplete

                // A completeness change can alter other items' rules, so evaluation repeats from
                // this item. The recursion stops once completeness no longer changes.
                if (oldComplete != newComplete) {
                    LogUtils.d("onEnableChangedForDataRefresh refreshEnableItems")
                    updateItemsEnabled(itemBean)
                }
            }
        }
    }

    fun refreshGroupBoxItemStatus(isStartPage: Boolean? = false) {
        mFormsMap.forEach { (formId, formSynthesisModel) ->
            (formSynthesisModel.mFormItemMap["fcrt_item"] ?: return@forEach).run {
                refreshGroupBoxItemStatus(formId, this, isStartPage, false)
            }
        }
    }

    fun refreshGroupBoxItemStatus(formId: String, isStartPage: Boolean? = false) {
        mFormsMap.forEach { (formId2, formSynthesisModel) ->
            (formSynthesisModel.mFormItemMap["fcrt_item"] ?: return@forEach).run {
                // Only the form whose id matches is refreshed.
                if (formId2 == formId) refreshGroupBoxItemStatus(formId2, this, isStartPage, true)
            }
        }
    }
}
