package com.dormera.lib_form_collect.core.manager

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_form_collect.model.FCBackUpBean
import com.dormera.lib_form_collect.model.FCResultBean
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.model.GroupBoxItemStatus
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_scoring_tool.core.model.FormData
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.TimeUtil
import java.util.concurrent.ConcurrentHashMap

class FormItemsManager {

    // 所有表单数据列表
    private val mFormDataList = ArrayList<FormData>()
    // 所有表单设计元素
    private val mFormsMap = ConcurrentHashMap<String, FormSynthesisModel>()
    // 表单setData操作的Livedata
    private val mFormItemDataChangeLiveData = MutableLiveData<Int>()


    suspend fun setItemsFormsStatus(status: Map<String, Any>) {
        if (!waitInit()) {
            LogUtils.e("form init error")
            return
        }
        // Every fcrt_item in every form is first reset to status 1, so forms absent from status
        // keep that default.
        mFormsMap.values.forEach { formSynthesisModel ->
            formSynthesisModel.mFormItemList.forEach { formItemBean: FormItemBean ->
                if (formItemBean.designData?.identifier == "fcrt_item") {
                    val itemStatus = GroupBoxItemStatus()
                    itemStatus.allStatusCode = 1
                    itemStatus.refreshAllStatus()
                    formItemBean.setData(itemStatus.statusCode.toString(), itemStatus.statusName)
                    LogUtils.e("FC_FORM_IDENTIFIER_ROOT :${formItemBean.designData?.nameZh} statusCode${formItemBean.data}")
                }
            }
        }
        status.forEach {
            val formSynthesisModel = mFormsMap[it.key]
            if (formSynthesisModel == null) {
                LogUtils.e("setItemsStatus not have formId:${it.key} ")
            }else {
                formSynthesisModel.mFormItemList.forEach { formItemBean: FormItemBean ->
                    if (formItemBean.designData?.identifier == "fcrt_item") {
                        val itemStatus = GroupBoxItemStatus()
                        // The value must be an integer or its string form; anything else throws
                        // NumberFormatException.
                        itemStatus.allStatusCode = it.value.toString().toInt()
                        itemStatus.refreshAllStatus()
                        // Logged before setData, so this shows the previous value.
                        LogUtils.e("FC_FORM_IDENTIFIER_ROOT :${formItemBean.designData?.nameZh} statusCode${formItemBean.data}")
                        formItemBean.setData(itemStatus.statusCode.toString(), itemStatus.statusName)
                    }
                }
            }
        }
        mFormItemDataChangeLiveData.postValue(1)
    }



    /**
     * 用数据来给item赋值
     * @param dataMap Map<String,Any> key为组件ID identifier value 为数据
     */
    suspend fun setItemsDataWithCustomGroup(formId: String, dataMap: Map<String, Any>, projectId: String) {
        if (!waitInit()) {
            LogUtils.e("form init error")
            return
        }
        val formSynthesisModel = mFormsMap[formId]
        if (formSynthesisModel == null) {
            LogUtils.e("setItemsData not have formId:" + formId + " ")
            return
        }


        // Every FormData entry whose formId matches is flagged, not just the first.
        mFormDataList.forEach {
            if (it.formId.toString() == formId) {
                it.requestData = true
            }
        }
        // Cleared first so values from an earlier call cannot fill items missing from dataMap.
        formSynthesisModel.backUpDataClear()
        setBackUpMapData(formId, dataMap)
        // 设置数据
        formSynthesisModel.mFormItemList.forEach {formItemBean ->
            if (!CollectFormUtil.isItemCanSetData(formItemBean)) {
                return@forEach
            }
            // 查询 备用数据里是否有它的数据
            val fcBackUpBean = formSynthesisModel.getBackUpData(formItemBean.designData?.identifier)?:return@forEach
            // Items with no backup entry or null data keep their current value.
            val item = fcBackUpBean.data?:return@forEach
            CollectFormUtil.setItemData(formItemBean, item)
        }
        // 自动更新启用关联
        refreshItemsEnabledByFormItemForRestoreData(null)
        // Enable links, totals, standard check and group status are refreshed before observers are
        // notified.
        FormItemsUtils.initData(mFormDataList, mFormsMap)
        isStandart(formId, projectId)
        refreshGroupBoxItemStatus()
        LogUtils.d("mFormItemDataChangeLiveData 1")
        mFormItemDataChangeLiveData.postValue(1)
    }

    /**
     * 用数据来给item赋值(根据最新的groupKey)
     * @param dataMap Map<String,Any> key为组件ID identifier value 为数据
     */
    suspend fun setItemsDataWithCustomGroupNoBackUp(formId: String, dataMap: Map<String, Any>) {
        val formSynthesisModel =mFormsMap[formId]?:run {
            LogUtils.e("setItemsData not have formId:$formId ")
            return
        }
        val map = setMapDataWithoutBackUp(formId, dataMap)
        // 设置数据
        formSynthesisModel.mFormItemList.forEach {formItemBean ->
            if (!CollectFormUtil.isItemCanSetData1(formItemBean)) {
                return@forEach
            }
            // 查询 备用数据里是否有它的数据
            val item = map[formItemBean.designData?.identifier]?:return@forEach
            CollectFormUtil.setItemData(formItemBean, item)
        }
        LogUtils.d("setItemsDataWithCustomGroupNoBackUp refreshEnableItems")
        refreshEnableItems(map = map)
    }


    private fun setBackUpDynamicGroupData(formSynthesisModel: FormSynthesisModel, groupIdentifier: String, groupData: Any?) {
        val resultBean = generateDynamicItemAndData(formSynthesisModel, groupIdentifier, groupData)
        // Backup data and the tab snapshot are stored only when the group took list data.
        if (resultBean.ret == 0) {
            val data = resultBean.data!!
            data.forEach {
                formSynthesisModel.putBackUpData(it.value.data, it.value.itemBean)
            }
            formSynthesisModel.mBackUpDynamicTabs[groupIdentifier] = getDynamicTabList(formSynthesisModel.formData.formId.toString(), groupIdentifier)

        }
    }

    private fun setDynamicGroupData(formSynthesisModel: FormSynthesisModel, groupIdentifier: String, groupData: Any?): HashMap<String, FCBackUpBean>? {
        val resultBean = generateDynamicItemAndData(formSynthesisModel, groupIdentifier, groupData)
        return resultBean.data
    }

    /**
     * 生成动态组件并设置数据
     * @param groupIdentifier String 动态组件的ID
     * @param groupData Any? 组件的json数组
     */
    private fun generateDynamicItemAndData(formSynthesisModel: FormSynthesisModel, groupIdentifier: String, groupData: Any?): FCResultBean<HashMap<String, FCBackUpBean>> {
        val resultBean = FCResultBean<HashMap<String,FCBackUpBean>>()
        resultBean.ret = -1
        val resultMap = HashMap<String,FCBackUpBean>()
        resultBean.data = resultMap
        // 查询动态组件是否存在
        val dynamicItemBean = formSynthesisModel.mFormItemMap[groupIdentifier]!!
        val dynamicAttr = dynamicItemBean.designAttr
        if (dynamicAttr?.allowDynamicAdd != true) {
            return resultBean
        }
        // 清除原有的动态标签
        clearDynamicGroupExtraItemsWithBackUpData(formSynthesisModel.formData.formId.toString(), groupIdentifier)
        if (groupData !is List<*>) {
            return resultBean
        }
        // ret is 0 only for a dynamic group with list data, including an empty list; anything else
        // leaves -1.
        resultBean.ret = 0
        if (groupData.isEmpty()) {
            return resultBean
        }
        // 确定最大个数
        val maxCount: Int? = dynamicItemBean.designAttr?.dynamicAddMax?.toIntOrNull()
        for (i in groupData.indices) {
            if (maxCount != null && i >= maxCount) {
                break
            }
            // 添加动态表单项数据
            val labelName = addDynamicItems(formSynthesisModel.formData.formId.toString(), groupIdentifier)?:run {
                LogUtils.e("addDynamicItems error")
                // If a tab cannot be added, this and all later entries are dropped, and ret is
                // still 0.
                break
            }
            val resultItemData = groupData[i]

            // 给新添加的项设置数据
            resultItemData as Map<String, Any?>
            // 查找到原始数据中有匹配的项去设置值
            for ((key, value) in resultItemData) {
                if (value == null) {
                    continue
                }
                val itemBeanConfig = formSynthesisModel.mFormItemMap[key]?:continue
                // Keys that are not children of this group are skipped, even if they exist in the
                // form.
                if (itemBeanConfig.designData?. parentId != groupIdentifier) {
                    // 如果不是当前需要处理的父布局
                    continue
                }
                // Generated items are keyed by label plus template key, e.g. label "L2" and key
                // "age" give "L2age".
                val realIdentifier = "$labelName$key"
                val bean = formattedData(formSynthesisModel, realIdentifier, value)?: continue
                resultMap[realIdentifier] = bean
                val newItem = formSynthesisModel.mFormItemMap[realIdentifier]!!
                if (newItem.designData != null) {
                    if (newItem.designData!!.isDynamicInner) {
                        val designData = newItem.designData!!
                        if (designData.selectedControlType == "date-time-picker") {
                            // The stored value stays as received; only the shown text is converted
                            // to a local yyyy-MM-dd date.
                            newItem.setData(bean.data.toString(), TimeUtil.utc2Local(bean.data.toString(), "yyyy-MM-dd").toString())
                        } else {
                            newItem.setData(bean.data.toString(), bean.data.toString())
                        }

                    }
                }

            }
        }
        resultBean.ret = 0
        return resultBean
    }

    /**
     * 清除动态组件
     * @param dynamicGroupIdentifier String 动态组件的ID
     */
    private fun clearDynamicGroupExtraItemsWithBackUpData(formId: String, dynamicGroupIdentifier: String) {
        val formSynthesisModel = mFormsMap[formId]
        if (formSynthesisModel == null) {
            LogUtils.e("setItemsData not have formId:" + formId + " ")
            return
        }
        val children = formSynthesisModel.mFormItemTree[dynamicGroupIdentifier] as ArrayList<FormItemBean>?
        children?.let {
            // Walks backwards so that indices not yet visited stay valid if removeFormItem removes
            // the child from this list.
            for (i in children.size-1 downTo 0) {
                // Only generated tabs carry a dynamicTab; the template children are kept.
                if (!TextUtils.isEmpty(children[i].designData?.dynamicTab)) {
                    removeFormItem(children[i], true)
                }
            }
        }
        // 清理备份数据
        formSynthesisModel.itemDataBackUpMap.forEach { item ->
            if (!formSynthesisModel.mFormItemMap.containsKey(item.key)) {
                formSynthesisModel.backUpRemove(item.key)
            }
        }
        formSynthesisModel.mBackUpDynamicTabs.remove(dynamicGroupIdentifier)
    }

}
