package com.dormera.lib_form_collect.core.manager

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_form_collect.core.rule.CollectFormRuleExecutor
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_scoring_tool.core.model.FormData
import com.dormera.lib_scoring_tool.model.FormItemBean
import java.util.concurrent.ConcurrentHashMap

class FormItemsManager {

    private val mFormDataList = ArrayList<FormData>()
    private val mFormsMap = ConcurrentHashMap<String, FormSynthesisModel>()
    private val mCollectFormRuleExecutor = CollectFormRuleExecutor(this)
    private val mFormItemDataChangeLiveData = MutableLiveData<Int>()

    /**
     * 重置项及其子项的警告状态
     */
    private suspend fun resetoreItemdataValues(formId: String, desIdentifier: String) {
        val formSynthesisModel = mFormsMap[formId] ?: return
        val desItemBean = formSynthesisModel.mFormItemMap[desIdentifier] ?: return
        desItemBean.designData?.warning = false
        // If the tree has no child list for this item, the form-level warnings below are left
        // unchanged.
        val childItemBeans = formSynthesisModel.mFormItemTree[desIdentifier] ?: return
        for (childItemBean in childItemBeans) {
            childItemBean.designData?.warning = false
        }
        for (formData in mFormDataList) {
            // The form id is compared as a string against the map key.
            if (formData.formId.toString() == formId) {
                formData.warning = false
            }
        }
    }

    /**
     * 恢复数据时根据项刷新可用状态
     */
    private suspend fun refreshItemsEnabledByFormItemForRestoreData(formItemBean: FormItemBean) {
        mCollectFormRuleExecutor.refreshItemsEnabledByFormItemForRestoreData(formItemBean) { enabled, itemBean ->
            onEnableChangedForRestoreData(enabled, itemBean)
        }
    }

    /**
     * 恢复项的数据和状态
     */
    suspend fun restoreItemDataAndState(formId: String, desIdentifier: String, systemId: String) {
        restoreItemData(formId, desIdentifier)
        isStandart(formId, systemId)
        // Runs after the data is restored, so group-box status reflects the new values.
        refreshGroupBoxItemStatus() // 刷新动态分组项显示禁用状态
        LogUtils.d("mFormItemDataChangeLiveData 1")
        // postValue may be called from a coroutine off the main thread; observers receive the
        // value on the main thread.
        mFormItemDataChangeLiveData.postValue(1)
    }

    /**
     * 恢复项的数据
     */
    private suspend fun restoreItemData(formId: String, desIdentifier: String) {
        val formSynthesisModel = mFormsMap[formId] ?: return // 确定formSynthesisModel
        val desItemBean = formSynthesisModel.mFormItemMap[desIdentifier] ?: return // 确定desItemBean
        if (desItemBean.designData?.selectedControlType != "group-box") {
            restoreNotGroupItemData(formId, desItemBean)
        } else {
            // The backup is read before the extra dynamic items are cleared, then written back
            // into the map afterwards.
            if (CollectFormUtil.isAllowDynamicAdd(formItemBean = desItemBean)) {
                // 获取备份的数据
                val backUpGroupData = getGroupDataWithCustomGroupByBackUpData(formId, desIdentifier)

                // 清除当前的非默认项
                clearDynamicGroupExtraItemsWithBackUpData(formId, desIdentifier)

                setBackUpMapData(formId, backUpGroupData)

            }

            // Children are restored after the group itself. Nested group-boxes recurse with their
            // own identifier.
            val childItemBeans = formSynthesisModel.mFormItemTree[desIdentifier] ?: return
            for (childItemBean in childItemBeans) {
                if (childItemBean.designData?.selectedControlType == "group-box") {
                    restoreItemData(formId, childItemBean.designData!!.identifier!!)
                } else {
                    restoreNotGroupItemData(formId, childItemBean)
                }
            }
        }
    }

    /**
     * 恢复非分组项的数据
     */
    private suspend fun restoreNotGroupItemData(formId: String, desItemBean: FormItemBean) {
        val formSynthesisModel = mFormsMap[formId] ?: return // 确定formSynthesisModel
        if (desItemBean.designData?.selectedControlType != "group-box") {
            if (!CollectFormUtil.isItemCanSetData(desItemBean)) {
                return
            }
            desItemBean.designData?.warning = false
            val backUpData = formSynthesisModel.getBackUpData(desItemBean.designData!!.identifier)
            val backUpDataValue = backUpData?.data
            // Capture the value before it is overwritten, so the comparison below sees the old
            // value. Items with dataType 1 are compared by their value with unit, others by the
            // raw data.
            val hasBeforeValue = if (desItemBean.dataType == 1) desItemBean.dataWithUnit else desItemBean.data
            if (backUpDataValue == null) {
                // 无备份数据
                CollectFormUtil.setItemData(desItemBean, desItemBean.designAttr?.defaultValue)
            } else {
                CollectFormUtil.setItemData(desItemBean, backUpDataValue)
            }

            // Enabled states of other items are recomputed only when the restored value differs
            // from the old one.
            if (isDifferData(desItemBean, hasBeforeValue)) {
                LogUtils.d("restoreNotGroupItemData refreshEnableItems")
                updateItemsEnabled(desItemBean)
            }
        }

    }

    // 判断父级是否可用
    fun isParentEnable(formId: String, identifier: String): Boolean {
        val formSynthesisModel = mFormsMap[formId] ?: return false
        // "fcrt_item" is the root id. Reaching it ends the recursion with the form's own enabled
        // flag.
        if (identifier == "fcrt_item") { // 是否为根级id
            return formSynthesisModel.formData.enabled // 根级禁用 则所有的都禁用
        }
        val formItemBean = formSynthesisModel.mFormItemMap[identifier] ?: return false

        val parentId = formItemBean.designData?.parentId ?: return false // 获取父级id形参
        if (parentId == "fcrt_item") { // 检查父级是否为根级id
            return formSynthesisModel.formData.enabled // 根级禁用 则所有的都禁用
        }
        val parentItemBean = formSynthesisModel.mFormItemMap[parentId] ?: return false
        val parentEnable = parentItemBean.itemState.isEnabled
        if (!parentEnable) { // 父级项是否可用
            return false
        }
        // A parent with no parentId is treated as not enabled.
        if (parentItemBean.designData?.parentId == null) {
            return false
        }
        return isParentEnable(formId, parentItemBean.designData!!.parentId!!) // 递归检查父级
    }

    /**
     * 无备份数据时设置默认值(分组项递归处理子项)
     */
    private suspend fun setDefaultDataIfNoBackUp(desItemBean: FormItemBean) {
        val formId = desItemBean.designData?.formId ?: return
        val formSynthesisModel = mFormsMap[formId] ?: return
        // Disabled items are skipped unless they are default-not-enabled items, which still
        // receive their default value below.
        if (!desItemBean.itemState.isEnabled && !isDefaultNotEnableItem(desItemBean)) {
            return
        }

        if (desItemBean.designData?.selectedControlType != "group-box") {
            if (!CollectFormUtil.isItemCanSetData(desItemBean)) {
                return
            }

            if (isDefaultNotEnableItem(desItemBean)) {
                CollectFormUtil.setItemDefaultValue(desItemBean)
                return
            }

            // An item that has backup data keeps it, so no default is applied.
            val backUpData = formSynthesisModel.getBackUpData(desItemBean.designData!!.identifier)?.data
            if (backUpData != null) {
                return
            }

            // Dependent enabled states are refreshed only when setting the default flips this
            // item's completeness.
            val beforeEnabled = desItemBean.isComplete

            // A null default or an empty string default is not applied. For example, "" is
            // skipped, while 0 or a non-empty string is set.
            if (desItemBean.designAttr?.defaultValue != null && (desItemBean.designAttr?.defaultValue !is String || desItemBean.designAttr?.defaultValue.toString().isNotEmpty())) {
                CollectFormUtil.setItemData(desItemBean, desItemBean.designAttr?.defaultValue)
            }

            if (beforeEnabled == desItemBean.isComplete) {
                return
            }

            LogUtils.d("setDefaultDataIfNoBackUp refreshEnableItems")
            updateItemsEnabled(desItemBean)
        } else {
            val childItemBeans = formSynthesisModel.mFormItemTree[desItemBean.designData!!.identifier] ?: return
            for (childItemBean in childItemBeans) {
                LogUtils.d("setDefaultDataIfNoBackUp")
                setDefaultDataIfNoBackUp(childItemBean)
            }
        }
    }

}
