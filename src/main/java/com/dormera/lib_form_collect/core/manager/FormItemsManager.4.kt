package com.dormera.lib_form_collect.core.manager

import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.model.GroupBoxItemStatus
import com.dormera.lib_form_collect.model.ItemRuleModel
import com.dormera.lib_form_collect.model.form_item.FormGroupBoxItem
import com.dormera.lib_form_collect.model.form_item.MultiGroupFormItemBean
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_scoring_tool.core.model.FormData
import com.dormera.lib_scoring_tool.model.FormItemBean
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class FormItemsManager{
    private val formDataList = mutableListOf<FormData>()
    private val formsMap = ConcurrentHashMap<String, FormSynthesisModel>()
    private val formDataRuleModelList = arrayListOf<ItemRuleModel>()
    /**
     * 刷新组合项（groupBoxItem）状态
     * @param formId 表单ID，用于标识要操作的表单
     * @param formItemBean 当前刷新的树形布局组
     * @param isStartPage 是否为页面启动时调用状态刷新 - 默认为null不明确
     * @param isSave 是否在保存时调用刷新状态 - 默认为null不明确
     *
     * @return 组合项状态
     */
    private fun refreshGroupBoxItemStatus(formId: String, formItemBean: FormItemBean, isStartPage: Boolean? = null, isSave:Boolean? = null): GroupBoxItemStatus {
        //刷新groupBoxItem状态  1未完成，2部分完成，3已完成
        val groupBoxItemStatus = GroupBoxItemStatus()
        // The early returns here and below leave the item's data and required flag untouched.
        val formSynthesisModel = formsMap[formId]?:return groupBoxItemStatus
        // A disabled group returns the default status and writes nothing.
        if (formItemBean is FormGroupBoxItem && !formItemBean.itemState.isEnabled) return groupBoxItemStatus //仅在传入项为组合项才判断使能，子项使能在下方循环中判断
        val subItems = formSynthesisModel.mFormItemTree[formItemBean.designData!!.identifier] ?: return groupBoxItemStatus
        // Both maps act as flags: key false set to 1 means an incomplete child was seen, key true
        // means a complete one was. Absent keys read as null, never 0.
        val normalSubItemStatus = hashMapOf<Boolean, Int>()
        val requiredSubItemStatus = hashMapOf<Boolean, Int>()
        LogUtils.d("formItemBean"+formItemBean.designData?.nameZh +" ------subItems size"+ subItems.size)
        for (item in subItems) {
            if (!item.itemState.isEnabled) continue                                    //判断项使能
            if (item is FormGroupBoxItem){
                // Nested calls pass neither flag, so they only write their own status through the
                // isFormsItemData branch below.
                val subGroupBoxStatus = refreshGroupBoxItemStatus(formId, item)
                // A child group at 2 marks both flags, at 3 marks complete, and any other code
                // marks incomplete. A child group with no enabled items reports 1 and so counts as
                // incomplete.
                when(subGroupBoxStatus.normalStatusCode){
                    2->{
                        normalSubItemStatus[false] = 1
                        normalSubItemStatus[true] = 1
                    }
                    3-> {
                        normalSubItemStatus[true] = 1
                    }
                    else->{
                        normalSubItemStatus[false] = 1
                    }
                }
                LogUtils.d("refreshGroupBoxItemStatus", "formId:$formId-------------item" + item.designData?.nameZh)
                if (subGroupBoxStatus.isRequired) {
                    groupBoxItemStatus.isRequired = true
                    when(subGroupBoxStatus.requiredStatusCode){
                        2-> {
                            requiredSubItemStatus[false] = 1
                            requiredSubItemStatus[true] = 1
                        }
                        3-> {
                            requiredSubItemStatus[true] = 1
                        }
                        else-> {
                            requiredSubItemStatus[false] = 1
                        }
                    }
                    LogUtils.d("refreshGroupBoxItemStatus", "formId:$formId-------------item" + item.designData?.nameZh)
                }
            }else{
                if (item.designData!!.required == true) {          //判断项是否必填
                    groupBoxItemStatus.isRequired = true
                    if (!item.isComplete())  requiredSubItemStatus[false] = 1
                    else requiredSubItemStatus[true] = 1
                }else {
                    if (!item.isComplete()) normalSubItemStatus[false] = 1
                    else normalSubItemStatus[true] = 1
                }
                LogUtils.d("refreshGroupBoxItemStatus", "formId:$formId-------------item" + item.designData?.nameZh)
            }
        }
        // 检查非必填项是否部分完成
        val isAllNormalItemsComplete = normalSubItemStatus[false] == 1 && normalSubItemStatus[true] == 1
        // Both flags give 2, only complete gives 3, and nothing seen gives 1. For example, one
        // filled and one empty optional child give 2; two filled give 3; no enabled optional
        // children give 1.
        groupBoxItemStatus.normalStatusCode = when {
            isAllNormalItemsComplete -> 2   //存在部分完成的非必填项
            normalSubItemStatus[true] == 1 -> 3 //已完成 - 全为完成
            else -> 1               //未完成
        }
        //检测必填项完成状态
        val isRequiredItemsComplete = requiredSubItemStatus[false] == 1 && requiredSubItemStatus[true] == 1
        groupBoxItemStatus.requiredStatusCode = when {
            isRequiredItemsComplete -> 2     //部分完成
            requiredSubItemStatus[true] == 1 ->  3    //全完成
            else -> {
                LogUtils.d("refreshGroupBoxItemStatus", "formId:$formId----State:1")
                1
            }                          //未完成
        }
        // With isStartPage false, every group except "fcrt_item" gets its status written;
        // "fcrt_item" is written only when saving.
        if(isStartPage == false){
            if (formItemBean.designData?.identifier != "fcrt_item"){
                groupBoxItemStatus.refreshStatus()
                formItemBean.setData(groupBoxItemStatus.statusCode.toString(), groupBoxItemStatus.statusName)
                LogUtils.d("refreshStatus1", "formId:$formId-----${formItemBean.designData?.nameZh}----FC_FORM_IDENTIFIER_ROOT State:${formItemBean.data}")
            }else if ( isSave == true){
                groupBoxItemStatus.refreshStatus()
                formItemBean.setData(groupBoxItemStatus.statusCode.toString(), groupBoxItemStatus.statusName)
                LogUtils.d("refreshStatus4", "formId:$formId-----${formItemBean.designData?.nameZh}----FC_FORM_IDENTIFIER_ROOT State:${formItemBean.data}")
            }
        }else if (isFormsItemData(formId)){
            groupBoxItemStatus.refreshStatus()
            formItemBean.setData(groupBoxItemStatus.statusCode.toString(), groupBoxItemStatus.statusName)
            LogUtils.d("refreshStatus2", "formId:$formId----State:${formItemBean.data}")
        }else if (isSave == true){
            groupBoxItemStatus.refreshStatus()
            formItemBean.setData(groupBoxItemStatus.statusCode.toString(), groupBoxItemStatus.statusName)
            LogUtils.d("refreshStatus4", "formId:$formId-----${formItemBean.designData?.nameZh}----FC_FORM_IDENTIFIER_ROOT State:${formItemBean.data}")
        }
        // The group's required flag is replaced by whether any enabled descendant is required.
        // Parents read this through isRequired.
        formItemBean.designData!!.required = groupBoxItemStatus.isRequired
        return groupBoxItemStatus
    }
    /**
     * 根据当前项父标识，展开树形表格中的所有子项
     */
    fun getEnableItems(formId: String, parentId: String, layer:Int = 0): List<FormItemBean>{
        val enableItems = mutableListOf<FormItemBean>()
        val formSynthesisModel = formsMap[formId]?:return emptyList()
        val currentItems = formSynthesisModel.mFormItemTree[parentId]?: return emptyList()
        for (item in currentItems) {
            if (!item.itemState.isEnabled) continue  //跳过不使能项
            // Layer is written onto the shared item objects, so the last traversal sets the value
            // every holder sees.
            item.itemState.layer = layer //设置项层级
            // A multi-group is listed before its children only when dynamic add is allowed. Its
            // enabled children are always flattened in at the next layer.
            if (item is MultiGroupFormItemBean){
                if (CollectFormUtil.isAllowDynamicAdd(item)){
                    //允许动态添加时加入该组项
                    enableItems.add(item)
                }
                val identifier = item.designData!!.identifier!!
                enableItems.addAll(getEnableItems(formId, identifier, layer+1))
            }else {
                enableItems.add(item)
            }
        }
        return enableItems
    }
    fun getItem(formId: String, itemIdentifier : String?): FormItemBean? {
        if (itemIdentifier == null)return null
      return formsMap[formId]?.mFormItemMap?.get(itemIdentifier)
    }
    /**
     * 获取所有表单的规则内容
     * @return 逐个表单发送的规则列表
     */
    fun getItemRuleList(): Flow<List<ItemRuleModel>> = flow {
        // One list is emitted per form. ConcurrentHashMap iteration has no defined order and may
        // miss forms added during collection.
        formsMap.forEach { (_, value) ->
            emit(value.mItemRuleModelList)
        }
    }
    fun getFormDataRuleList(): List<ItemRuleModel>{
        // This returns the internal list itself, so callers see later changes.
        return formDataRuleModelList
    }
    fun getFormData(formId: String): FormData? {
        return formsMap[formId]?.formData
    }
    fun getFormDataList(): List<FormData>{
        // This also returns the internal list, not a snapshot.
        return formDataList
    }
    /**
     * 获取启用使能并去除禁用项
     */
    fun getEnableFormDataList(): List<FormData>{
        val enableFormDataList = mutableListOf<FormData>()
        formDataList.forEach {
            if (it.enabled) enableFormDataList.add(it)
        }
        return enableFormDataList
    }
    /**
     * 判断所有启用表单中，含必填项的根项是否全部完成
     */
    fun isUnDataAllRequiredFilled(): Boolean {
        formsMap.forEach { item ->
            if (!item.value.formData.enabled) return@forEach//表单未启用跳过判断
            item.value.mFormItemList.forEach { formItemBean ->
                when (formItemBean.designData?.identifier) {
                    "fcrt_item" -> {
                        //项启用状态加入判断
                        if (isRequired(formItemBean) && formItemBean.itemState.isEnabled && formItemBean.data.toInt() != 3) {
                            return false
                        }
                    }
                    else -> return@forEach//不验证其他项
                }
            }
        }
        return true
    }
    private fun isRequired(formItemBean: FormItemBean): Boolean{
        // This throws when the item has no formId.
        val formId = formItemBean.designData?.formId!!
        formsMap[formId]?.mFormItemTree?.get(formItemBean.designData?.identifier!!)?.forEach {
            // A disabled item is never required; otherwise it is required when any direct child is
            // marked required.
            if (formItemBean.itemState.isEnabled){
                if(it.designData?.required == true)return true
            }
        }
        return false
    }
}
