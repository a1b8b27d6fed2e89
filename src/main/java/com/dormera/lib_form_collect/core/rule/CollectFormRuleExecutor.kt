/*
 * Recomputes whether forms and their items are enabled, using the rule models held by
 * FormItemsManager, and reports each change through a suspend callback. The item-based refresh
 * methods first run every form's custom rules against the shared forms map. They then re-evaluate
 * either every rule (null item) or only the rules related to the given item. updateItemsEnabled
 * stores each verdict on a form or an item, and for type "2" rules it also narrows which options
 * are available. getEnableResult folds the rule matches with AND or OR, then inverts the result
 * unless ruleType is DISPLAY or default.
 */
package com.dormera.lib_form_collect.core.rule

import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_form_collect.core.manager.FormItemsManager
import com.dormera.lib_form_collect.model.ItemRuleModel
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_scoring_tool.core.util.CheckBoxDataUtil
import com.dormera.lib_scoring_tool.model.FormItemBean
import kotlinx.coroutines.flow.FlowCollector

class CollectFormRuleExecutor(
    private val formItemsManager: FormItemsManager
) {

    /**
     * 初始化所有项目可用状态
     */
    @Deprecated("过时")
    suspend fun refreshAllItemsEnabled(onEnableChanged: suspend (Boolean, FormItemBean) -> Unit) {
        // Delegates straight to the full update, so custom form rules are not run on this path.
        updateAllItemsEnabled(onEnableChanged)
    }

    /**
     * 仅刷新子项关联的禁用状态
     */
    suspend fun refreshItemsEnabledByFormItem(
        formItemBean: FormItemBean?,
        onEnableChanged: suspend (Boolean, FormItemBean) -> Unit
    ) {
        // Custom rules run first so that any changes they make to the forms map are seen when the
        // rules are evaluated below.
        executeCustomFormRule()
        if (formItemBean == null) {
            updateAllItemsEnabled(onEnableChanged)
            return
        }
        val relation =
            formItemsManager.getFormsRuleRelationManager().getRelation(formItemBean) ?: return
        updateItemsEnabled(relation, onEnableChanged)
    }

    /**
     * 初始化所有项目可用状态 恢复草稿数据
     */
    suspend fun refreshAllItemsEnabledForRestoreData(onEnableChanged: suspend (Boolean, FormItemBean) -> Unit) {
        updateAllItemsEnabled(onEnableChanged)
    }

    /**
     * 仅刷新子项关联的禁用状态 恢复草稿数据
     */
    suspend fun refreshItemsEnabledByFormItemForRestoreData(
        formItemBean: FormItemBean?,
        onEnableChanged: suspend (Boolean, FormItemBean) -> Unit
    ) {
        // Same sequence as refreshItemsEnabledByFormItem: custom rules, then a full update for
        // null or only the related rules.
        executeCustomFormRule()
        if (formItemBean == null) {
            updateAllItemsEnabled(onEnableChanged)
            return
        }
        val relation =
            formItemsManager.getFormsRuleRelationManager().getRelation(formItemBean) ?: return
        updateItemsEnabled(relation, onEnableChanged)

    }

    /**
     * 更新所有项目可用状态
     */
    private suspend fun updateAllItemsEnabled(onEnableChanged: suspend (Boolean, FormItemBean) -> Unit) {
        // When form enablement is ignored, every form is enabled with no callback, but the item
        // rules below are still evaluated.
        if (formItemsManager.isIgnoredFormEnable()) {
            formItemsManager.getFormDataList().forEach { formData ->
                formData.enabled = true
            }
        } else {
            val formDataRuleList = formItemsManager.getFormDataRuleList()
            updateItemsEnabled(formDataRuleList, onEnableChanged)
        }

        val itemRuleList = formItemsManager.getItemRuleList()
        // collect returns only when the flow completes, and each emitted list is applied in full.
        itemRuleList.collect(object : FlowCollector<List<ItemRuleModel>> {
            override suspend fun emit(value: List<ItemRuleModel>) {
                // 更新所有项目可用状态
                updateItemsEnabled(value, onEnableChanged)
            }
        })
    }

    /**
     * 更新项目可用状态
     */
    @Suppress("CAST_NEVER_SUCCEEDS")


    internal suspend fun updateItemsEnabled(
        itemRuleModelList: List<ItemRuleModel>,
        onEnableChanged: suspend (Boolean, FormItemBean) -> Unit
    ) {

        for (itemRuleModel in itemRuleModelList) {
            // The verdict is computed even for form rules that the ignore flag overrides just
            // below.
            val enableResult = getEnableResult(formItemsManager, itemRuleModel)
            //是否是表单状态
            if (itemRuleModel.isFormRule) {
                val formData =
                    formItemsManager.getFormData(itemRuleModel.belongFormId.toString()) ?: continue
                if (formItemsManager.isIgnoredFormEnable()) {
                    formData.enabled = true
                    continue
                }

                val oldFormEnabled = formData.enabled
                formData.enabled = enableResult
                val rootFormItemBean = formData.rootFormItemBean
                // The callback fires only on a real change, and only if the form has a root item
                // to report.
                if (oldFormEnabled != formData.enabled) {
                    //表单状态发生变化
                    if (rootFormItemBean != null) {
                        onEnableChanged.invoke(formData.enabled, rootFormItemBean)
                    }
                }

            } else {

                //FormItemBean（子项）状态发生变化
                val formItemBean =
                    formItemsManager.getItem(
                        itemRuleModel.belongFormId.toString(),
                        itemRuleModel.identifier
                    ) ?: continue   //当前项目获取不到，跳过
                // Captured before overwriting, so the comparison below sees the previous state.
                val oldItemEnabled = formItemBean.itemState.isEnabled

                //是否默认不可编辑，方便跳过 ruleList为空的情况下 优化
                val defaultNotEditable = CollectFormUtil.isDefaultNotEnableItem(formItemBean)
                // An item that is not editable by default is always stored as disabled. The
                // callback below then fires on every pass and receives enableResult, not the
                // stored value.
                if (defaultNotEditable) formItemBean.itemState.isEnabled = false
                else formItemBean.itemState.isEnabled = enableResult

                // executeItemsOptionEnabled walks the whole rule list itself, so two type "2"
                // rules run it twice.
                itemRuleModel.ruleList?.forEach {
                    //如果是选项计算，则需要更新选项状态
                    if (it.type.toString() == "2") {
                        executeItemsOptionEnabled(itemRuleModel, formItemBean)
                    }
                }
                // Example: the old state is true and enableResult is true, so the callback fires
                // only if the item is not editable by default.
                if (oldItemEnabled != enableResult || defaultNotEditable) {
                    onEnableChanged.invoke(enableResult, formItemBean)
                }

            }
        }
    }


    /**
     * 如果是选项计算，则需要更新选项状态
     */
    private suspend fun executeItemsOptionEnabled(
        itemRuleModel: ItemRuleModel,
        formItemBean: FormItemBean
    ): Boolean {
        // Returns false when there are no rules or no options, and true once a non-empty option
        // list has been processed.
        val ruleTypeModelList = itemRuleModel.ruleList ?: return false
        val optionList = formItemBean.designAttr?.options ?: return false
        if (optionList.size > 0) {
            for (ruleTypeModel in ruleTypeModelList) {
                // A missing dependency stops the loop and returns false. Options already changed
                // by earlier rules stay as they are.
                val dependFormBean = formItemsManager.getItem(
                    ruleTypeModel.dependFormId.toString(),
                    ruleTypeModel.dependControlIdentifier
                ) ?: return false
                // Plain equality against the dependency's raw data; the checkbox parsing used in
                // getEnableResult is not applied here.
                if (dependFormBean.data == ruleTypeModel.ruleValue) {
                    if (!ruleTypeModel.otherInfo.isNullOrEmpty()) {
                        val itemOptionCheckList =
                            CheckBoxDataUtil.getResult(ruleTypeModel.otherInfo)
                        for (esOption in optionList) {
                            // An option stays available only if its value appears in the list
                            // parsed from otherInfo. Every other option is made unavailable.
                            if (itemOptionCheckList.contains(esOption.value))
                                esOption.available = true
                            else
                                esOption.available = false
                        }

                        //清空已选项
                        CollectFormUtil.setItemData(formItemBean, "")
                        //获取表单项树
                        val mItemTree =
                            formItemsManager.getFormsMap()[formItemBean.designData?.formId.toString()]?.mFormItemTree!!
                        //根据级联关系，找到子集并禁用，parentId关联的所有子集
                        val childrenList = mItemTree[formItemBean.designData?.parentId.toString()]
                        // Siblings sharing this item's parentId in the form's item tree are
                        // scanned. Any sibling with a rule that depends on this item's identifier
                        // is disabled without a callback.
                        childrenList?.forEach { childrenItem ->
                            val childRuleModelList = childrenItem.designData?.ruleList ?: return@forEach
                            for (childRuleTypeModel in childRuleModelList) {
                                if (childRuleTypeModel.dependControlIdentifier.contentEquals(
                                        formItemBean.designData!!.identifier
                                    )
                                ) {
                                    //禁用依赖当前项的子集
                                    childrenItem.itemState.isEnabled = false
                                    LogUtils.d("executeItemsOptionEnabled:${formItemBean}.designData!!.identifier")
                                }
                            }
                        }
                    }
                }
            }

            return true
        }
        return false
    }

    /**
     * Every form's custom rules receive the whole map, so a rule may change any form. The run
     * order follows the ConcurrentHashMap's iteration order.
     */
    private fun executeCustomFormRule() {
        val formsMap = formItemsManager.getFormsMap()
        formsMap.forEach { (_, value) ->
            value.mCustomFormRuleList.forEach { customFormRule ->
                customFormRule.execute(formsMap)
            }
        }
    }

    /**
     * 是否开启，闭合规则
     */
    private fun getEnableResult(
        formItemsManager: FormItemsManager, itemRuleModel: ItemRuleModel
    ): Boolean {
        // AND starts true and OR starts false. Any other conjunction starts false and stays false,
        // because the when below has no branch for it.
        var result = if (itemRuleModel.logicalConjunction == "AND") {
            true
        } else if (itemRuleModel.logicalConjunction == "OR") {
            false
        } else {
            false
        }
        val ruleList = itemRuleModel.ruleList
        if (ruleList != null) {
            for (ruleTypeModel in ruleList) {
                // A missing dependency returns false at once, skipping the DISPLAY/default
                // inversion at the end.
                val dependFormBean = formItemsManager.getItem(
                    ruleTypeModel.dependFormId.toString(),
                    ruleTypeModel.dependControlIdentifier
                ) ?: return false  //当前项目获取不到，直接返回false
                val rule = if (dependFormBean.dataType == 0) {
                    // For a checkbox, the stored data is parsed into its selected values, and the
                    // rule matches if ruleValue is among them.
                    if (dependFormBean.designData?.selectedControlType == "checkbox") {
                        val itemOptionCheckList =
                            CheckBoxDataUtil.getResult(dependFormBean.data)
                        itemOptionCheckList.contains(ruleTypeModel.ruleValue)
                    } else {
                        // An empty ruleValue skips that rule and keeps the result so far. With
                        // AND, [match, empty, mismatch] gives false.
                        if (ruleTypeModel.ruleValue.isNullOrEmpty()) {
                            //不对空的值进行处理
                            continue
                        } else dependFormBean.data == ruleTypeModel.ruleValue
                    }
                } else if (dependFormBean.dataType == 1) {
                    // For values with a unit, only the magnitude is compared with ruleValue. A
                    // null dataWithUnit matches only a null ruleValue.
                    dependFormBean.dataWithUnit?.magnitude == ruleTypeModel.ruleValue
                } else {
                    // Any other dataType never matches.
                    false
                }
                when (itemRuleModel.logicalConjunction) {
                    "AND" -> {
                        result = (result && rule)
                    }

                    "OR" -> {
                        result = (result || rule)
                        // OR stops at the first match, since the result cannot become false again.
                        if (result) break
                    }
                }
            }
        }
        // Example: with ruleType DISPLAY and AND over [match, match], the result is true. With any
        // other ruleType, the same input gives false.
        return if (itemRuleModel.ruleType == "DISPLAY" || itemRuleModel.ruleType == "default") {
            result
        } else {
            if (result) false else true
        }
    }

}
