/*
 * Holds the in-memory state of several dynamic forms and drives how their items are filled,
 * enabled, checked and exported. generateData builds one FormSynthesisModel per form in mFormsMap,
 * registers rules with FormsRuleRelationManager and then sets isInit, which the data-loading calls
 * wait for. Incoming maps are turned by formattedData into per-item backup entries and copied into
 * items. The rule executor then re-evaluates enabled states, calling back here to clear, restore
 * or default values. Group statuses, warnings and dynamic tab copies live in the same models,
 * export methods diff items against backups, and most state changes end by posting 1 on the change
 * LiveData.
 */
package com.dormera.lib_form_collect.core.manager

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.dormera.lib_form_collect.core.rule.CollectFormRuleExecutor
import com.dormera.lib_form_collect.model.CollectFormControlModel
import com.dormera.lib_form_collect.model.FCBackUpBean
import com.dormera.lib_form_collect.model.FCFormItemDatum
import com.dormera.lib_form_collect.model.FCResultBean
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.model.GroupBoxItemStatus
import com.dormera.lib_form_collect.model.ItemRuleModel
import com.dormera.lib_form_collect.model.form_item.CheckBoxFormItemBean
import com.dormera.lib_form_collect.model.form_item.CommonGroupFormItemBean
import com.dormera.lib_form_collect.model.form_item.FormGroupBoxItem
import com.dormera.lib_form_collect.model.form_item.MultiGroupFormItemBean
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_scoring_tool.core.model.DataValueWithUnit
import com.dormera.lib_scoring_tool.core.model.FormData
import com.dormera.lib_scoring_tool.core.model.FormDesignData
import com.dormera.lib_scoring_tool.core.model.Range
import com.dormera.lib_scoring_tool.core.model.isHaveRule
import com.dormera.lib_scoring_tool.core.util.CheckBoxDataUtil
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.TimeUtil
import com.dormera.lib_scoring_tool.util.Zhengze
import com.google.gson.Gson
import java.text.ParseException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

/**
 * 动态表单数据项 数据收集
 */
class FormItemsManager {
    /**
     * Form headers in load order, sorted with FormOrderComparator once generateData has collected
     * every form. They are added under a lock from the parallel per-form flows, and status,
     * warning and enable checks find a header by comparing formId.toString().
     */
    private val mFormDataList = ArrayList<FormData>()
    /**
     * One combined model per form, keyed by formId as a string; every lookup in this class goes
     * through it, so an unknown formId makes most methods return early with a neutral value such
     * as false, 0, null or an empty collection.
     */
    private val mFormsMap = ConcurrentHashMap<String, FormSynthesisModel>()
    /**
     * The executor is given this manager; its refresh callbacks lead back into
     * onEnableChangedForDataRefresh or the restore path below.
     */
    private val mCollectFormRuleExecutor = CollectFormRuleExecutor(this)
    /**
     * Form-level rules built by generateFormDataRuleModel; initRuleModelManager hands them to the
     * relation manager together with every form's item rules.
     */
    private val mFormDataRuleModelList = arrayListOf<ItemRuleModel>()
    /**
     * Change signal whose value is always 1; observers re-read state when it fires. postValue is
     * used, so it can be posted from IO threads, and several posts before the main thread runs
     * arrive as one update.
     */
    private val mFormItemDataChangeLiveData = MutableLiveData<Int>()
    private val mFormsRuleRelationManager = FormsRuleRelationManager()
    /**
     * Multimedia item designs gathered from the forms that generateSingleForm matches by name.
     */
    private val mFileUploadFormDataList = ArrayList<FormDesignData>()
    /**
     * Parent identifier of the last item removed by removeFormItem.
     * getDifferBackUpDataWithCustomGroup still exports that parent group even when none of its
     * remaining items differ from their backups.
     */
    private var mRemoveFormDataParentId = ""
    /**
     * False while generateData runs and true after its final step; waitInit polls it.
     */
    private var isInit = false
    /**
     * Only stored and returned by the two accessors here.
     */
    private var mIsIgnoredFormEnable = false

    fun setIsIgnoredFormEnable(enable: Boolean) {
        mIsIgnoredFormEnable = enable
    }

    fun isIgnoredFormEnable(): Boolean {
        return mIsIgnoredFormEnable
    }

    fun getFormItemDataChangeLiveData(): LiveData<Int> {
        return mFormItemDataChangeLiveData
    }

    fun getFileUploadFormDataList(): List<FormDesignData> {
        return mFileUploadFormDataList
    }

    suspend fun generateData(formIds: List<String>, formControlList: List<CollectFormControlModel>) {
        isInit = false
        var flow = formControlList.asFlow()
            .flatMapMerge {
                LogUtils.d("generateData flatMapMerge")
                return@flatMapMerge generateSingleForm(it)
            }
            .onStart {
                generateDataStart()
            }
            .flowOn(Dispatchers.IO)
            .onCompletion {
                generateDataCompletion()
            }
        // The collector ignores the emitted form ids; collecting only runs every per-form flow to
        // completion before the steps below.
        flow.collect(generateDataCollector())
        LogUtils.d("generateData flow end")
        // Sorted once all forms are in, because flatMapMerge adds them in completion order rather
        // than input order.
        if (mFormDataList.size > 1) {
            mFormDataList.sortWith(FormOrderComparator())
        }
        // Form and item rules are registered before the first enable refresh, so that refresh runs
        // with every form's rules in place.
        initRuleModelManager()
        refreshEnableItems()
        isInit = true

    }

    private fun generateDataStart(): suspend FlowCollector<Int>.() -> Unit = {

    }

    private fun generateDataCompletion(): suspend FlowCollector<Int>.(cause: Throwable?) -> Unit = {
    }

    /**
     * Returns a collector that does nothing with the values; see generateData.
     */
    private fun generateDataCollector(): suspend (value: Int) -> Unit = {

    }

    /**
     * Exposes the shared scratch map that getGroupDataWithCustomGroup fills; its contents change
     * with every export call.
     */
    fun getHashMap(): HashMap<String, Any> {
        return hashMap
    }

    /**
     * Returns a cold flow that, when collected, records the form header, builds its
     * FormSynthesisModel, stores any form-level rule and emits the form id once. For the form
     * whose formName equals the fixed literal, every dv-multimedia item is collected into
     * mFileUploadFormDataList and the form is disabled. A disabled form is left out of
     * getEnableFormDataList and of both required-field checks.
     */
    private suspend fun generateSingleForm(collectFormControlModel: CollectFormControlModel): Flow<Int> {
        return flow {
            synchronized(mFormDataList) {
                mFormDataList.add(collectFormControlModel.formData)
            }
            LogUtils.d("generateData formId:" + collectFormControlModel.formData.formId + " collectFormControlModelformDesignDataList" + collectFormControlModel.formDesignDataList)
            if (collectFormControlModel.formData.formName == "文件上传") {
                for (formDesignData in collectFormControlModel.formDesignDataList) {
                    if (formDesignData.selectedControlType.equals("dv-multimedia")) {
                        mFileUploadFormDataList.add(formDesignData)
                        collectFormControlModel.formData.enabled = false
                    }
                }
            }
            var formSynthesisModel = FormSynthesisModel(
                collectFormControlModel.formData,
                collectFormControlModel.formDesignDataList
            )
            // Stored under the string form of formId, the key format that every other lookup in
            // this class uses.
            mFormsMap[collectFormControlModel.formData.formId.toString()] = formSynthesisModel
            var itemRuleModel = generateFormDataRuleModel(collectFormControlModel.formData)
            if (itemRuleModel != null) {
                synchronized(mFormDataRuleModelList) {
                    mFormDataRuleModelList.add(itemRuleModel)
                }
            }
            emit(collectFormControlModel.formData.formId)
        }
    }

    /**
     * Registers form-level rules first and then each form's item rules. Dynamic copies added later
     * register their own rules in addNewDynamicItemList.
     */
    private fun initRuleModelManager() {
        mFormsRuleRelationManager.putRelation(mFormDataRuleModelList)
        for (formSynthesisModelEntry in mFormsMap) {
            var ruleModelList = formSynthesisModelEntry.value.mItemRuleModelList
            mFormsRuleRelationManager.putRelation(ruleModelList)
        }
    }

    /**
     * Parses a server data map for one form into backup entries without touching the items. A
     * non-empty map marks the form as having requested data, which later lets
     * refreshGroupBoxItemStatus write statuses at start-up. _custom_group_ keys hold a nested map
     * whose entries are stored one by one. Group-box keys go to the dynamic group parser. Any
     * other key is stored only when its item has no customGroup, so custom-group members are fed
     * only through their bucket. Keys with no matching item are dropped in formattedData.
     */
    private fun setBackUpMapData(formId: String, dataMap: Map<String, Any?>) {
        var formSynthesisModel = mFormsMap.get(formId) ?: return
        if (dataMap.size > 0) {
            for (formData in mFormDataList) {
                if (formData.formId.toString() == formId) {
                    formData.isRequestData = true
                }
            }
        }
        for (dataEntry in dataMap) {
            // Custom group entries carry a nested map of item data
            if (dataEntry.key.startsWith("_custom_group_")) {
                if (dataEntry.value != null && dataEntry.value is Map<*, *>) {
                    for (data in dataEntry.value as Map<String, Any?>) {
                        if (data.value == null) {
                            continue
                        }
                        setItemDataWithBackUp(formSynthesisModel, data.key, data.value!!)
                    }
                }
            } else {
                var selectedControlType =
                    formSynthesisModel?.mFormItemMap?.get(dataEntry.key)?.designData?.selectedControlType
                // Example: for a group that allows dynamic adding, a key whose value is a list of
                // two row maps rebuilds two tabs of copies, and then their values are backed up.
                if (selectedControlType == "group-box") {
                    setBackUpDynamicGroupData(formSynthesisModel, dataEntry.key, dataEntry.value)
                } else {
                    var customGroup: String? =
                        formSynthesisModel?.mFormItemMap?.get(dataEntry.key)?.designData?.customGroup
                    if (customGroup.isNullOrEmpty() && dataEntry.value != null) {
                        setItemDataWithBackUp(formSynthesisModel, dataEntry.key, dataEntry.value!!)
                    }
                }
            }
        }
    }

    /**
     * Reports whether data was ever loaded for the form; an unknown formId gives false.
     */
    fun isFormsItemData(formId: String): Boolean {
        for (formData in mFormDataList) {
            if (formData.formId.toString() == formId) {
                return formData.isRequestData
            }
        }
        return false
    }

    /**
     * Routes keys the same way as setBackUpMapData, but returns the formatted values keyed by item
     * identifier instead of writing backups. Group-box entries still rebuild dynamic tabs through
     * generateDynamicItemAndData, so their keys in the result are the tab-prefixed identifiers of
     * the new copies.
     */
    private fun setMapDataWithoutBackUp(
        formId: String,
        dataMap: Map<String, Any?>
    ): HashMap<String, Any?> {
        var retMap = HashMap<String, Any?>()
        var formSynthesisModel = mFormsMap.get(formId) ?: return retMap
        for (dataEntry in dataMap) {
            if (dataEntry.key.startsWith("_custom_group_")) {
                if (dataEntry.value != null && dataEntry.value is Map<*, *>) {
                    for (data in dataEntry.value as Map<String, Any?>) {
                        if (data.value == null) {
                            continue
                        }
                        var backUpBean = formattedData(formSynthesisModel, data.key, data.value!!)
                            ?: continue
                        retMap.put(data.key, backUpBean.data)
                    }
                }
            } else {
                var selectedControlType =
                    formSynthesisModel?.mFormItemMap?.get(dataEntry.key)?.designData?.selectedControlType
                if (selectedControlType == "group-box") {
                    for (data in setDynamicGroupData(formSynthesisModel!!, dataEntry.key, dataEntry.value)
                        ?: continue) {
                        retMap.put(data.key, data.value.data)
                    }
                } else {
                    var customGroup: String? =
                        formSynthesisModel?.mFormItemMap?.get(dataEntry.key)?.designData?.customGroup
                    if (customGroup.isNullOrEmpty() && dataEntry.value != null) {
                        var backUpBean = formattedData(formSynthesisModel, dataEntry.key, dataEntry.value!!)
                            ?: continue
                        retMap.put(dataEntry.key, backUpBean.data)
                    }
                }
            }
        }
        return retMap
    }

    /**
     * Shared buffer: getGroupDataWithCustomGroup writes into it and returns it, so a caller's
     * result is overwritten by the next export. getFormAllItemDataWithCustomGroup and
     * getDifferBackUpDataWithCustomGroup clear it first.
     */
    private val hashMap: HashMap<String, Any> = hashMapOf()

    // Polls every 50 ms for at most 10 s until initialisation has finished
    private suspend fun waitInit(): Boolean {
        LogUtils.d("waitInit start isInit:" + isInit)
        var waitTime = 0L
        var sleep = 50L
        // Ends early once generateData sets isInit. At 10000 ms, about 200 iterations of 50 ms, it
        // gives up and the caller gets false, logs and returns without doing anything.
        while (!isInit && waitTime < 10000L) {
            delay(sleep)
            waitTime += sleep
        }
        LogUtils.d("waitInit end isInit:" + isInit)
        return isInit
    }

    /**
     * Sets the root status item (identifier fcrt_item) of forms from a map of formId to status
     * code. Every form's root is first reset with code 1, so forms missing from the map do not
     * keep an old status; then the listed forms get their code.
     * GroupBoxItemStatus.refreshAllStatus derives the stored code and name. Unknown formIds are
     * only logged.
     */
    suspend fun setItemsFormsStatus(status: Map<String, Any>) {
        if (!waitInit()) {
            LogUtils.e("form init error")
            return
        }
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
                        // The status value's toString() must be an integer string; anything else
                        // throws NumberFormatException here.
                        itemStatus.allStatusCode = it.value.toString().toInt()
                        itemStatus.refreshAllStatus()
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
        // Waits for generateData, since mFormsMap may still be filling from the parallel flows.
        if (!waitInit()) {
            LogUtils.e("form init error")
            return
        }
        val formSynthesisModel = mFormsMap[formId]
        if (formSynthesisModel == null) {
            LogUtils.e("setItemsData not have formId:" + formId + " ")
            return
        }


        // Marks the form as having requested data even for an empty dataMap, unlike
        // setBackUpMapData, which only marks it for a non-empty map.
        mFormDataList.forEach {
            if (it.formId.toString() == formId) {
                it.isRequestData = true
            }
        }
        // Backups are cleared before parsing, so keys absent from the new map do not keep stale
        // backup values. Items without a parsed value keep their current data in the loop below.
        formSynthesisModel.backUpDataClear()
        setBackUpMapData(formId, dataMap)
        // 设置数据
        formSynthesisModel.mFormItemList.forEach {formItemBean ->
            if (!CollectFormUtil.isItemCanSetData(formItemBean)) {
                return@forEach
            }
            // 查询 备用数据里是否有它的数据
            val fcBackUpBean = formSynthesisModel.getBackUpData(formItemBean.designData?.identifier)?:return@forEach
            val item = fcBackUpBean.data?:return@forEach
            CollectFormUtil.setItemData(formItemBean, item)
        }
        // 自动更新启用关联
        refreshItemsEnabledByFormItemForRestoreData(null)
        FormItemsUtils.initData(mFormDataList, mFormsMap)
        // projectId is passed on as the systemId that selects the check set in isStandart2.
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
        // Unlike setItemsDataWithCustomGroup, this does not wait for initialisation and leaves
        // backups untouched, so later diffs still compare against the earlier load.
        val formSynthesisModel =mFormsMap[formId]?:run {
            LogUtils.e("setItemsData not have formId:$formId ")
            return
        }
        // The map holds formatted values keyed by identifier, including the tab-prefixed
        // identifiers of rebuilt dynamic copies.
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
        // The same map is handed to the enable refresh, so items that become enabled take their
        // value from it instead of a default.
        refreshEnableItems(tmpDataMap = map)
    }


    /**
     * Rebuilds a dynamic group's tabs from a list value and backs up each copy's value. On success
     * it records the resulting tab list in mBackUpDynamicTabs, which setMapItemData later uses to
     * place values from backups. When ret is -1 (group not dynamic or value not a list) nothing is
     * stored.
     */
    private fun setBackUpDynamicGroupData(formSynthesisModel: FormSynthesisModel, groupIdentifier: String, groupData: Any?) {
        val resultBean = generateDynamicItemAndData(formSynthesisModel, groupIdentifier, groupData)
        if (resultBean.ret == 0) {
            val data = resultBean.data!!
            data.forEach {
                formSynthesisModel.putBackUpData(it.value.data, it.value.itemBean)
            }
            formSynthesisModel.mBackUpDynamicTabs[groupIdentifier] = getDynamicTabList(formSynthesisModel.formData.formId.toString(), groupIdentifier)

        }
    }

    /**
     * Returns the map of formatted values for the new copies even when ret is -1; in that case the
     * map is empty.
     */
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
        // ret starts at -1 and becomes 0 only once the value is known to be a list, so callers can
        // tell "not applicable" from "applied, possibly with zero rows".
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
            val labelName = addDynamicItems(formSynthesisModel.formData.formId.toString(), groupIdentifier)
            if (labelName == null) {
                LogUtils.e("addDynamicItems error")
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
                // Only keys belonging to direct children of this group are applied; they are
                // matched by their original identifiers in mFormItemMap.
                if (itemBeanConfig.designData?. parentId != groupIdentifier) {
                    // 如果不是当前需要处理的父布局
                    continue
                }
                // Example: tab T and key "dose" give "Tdose", the identifier
                // generateNewDynamicItemList gave the copy.
                val realIdentifier = "$labelName$key"
                val bean = formattedData(formSynthesisModel, realIdentifier, value)?: continue
                resultMap[realIdentifier] = bean
                // The copy is also given the value directly. Date pickers get the raw value with a
                // local yyyy-MM-dd label from TimeUtil.utc2Local; other types get the value string
                // as both data and label.
                val newItem = formSynthesisModel.mFormItemMap[realIdentifier]!!
                if (newItem.designData != null) {
                    if (newItem.designData!!.isDynamicInner) {
                        val designData = newItem.designData!!
                        if (designData.selectedControlType == "date-time-picker") {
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
        // Only items carrying a dynamicTab are removed, so the group's own template children stay.
        // The loop runs from the end, so removals do not shift entries that have not been visited
        // yet.
        val children = formSynthesisModel.mFormItemTree[dynamicGroupIdentifier] as ArrayList<FormItemBean>?
        children?.let {
            for (i in children.size-1 downTo 0) {
                if (!TextUtils.isEmpty(children[i].designData?.dynamicTab)) {
                    removeFormItem(children[i], true)
                }
            }
        }
        // 清理备份数据
        formSynthesisModel.itemDataBackUpMap.forEach { item ->
            if (!formSynthesisModel.mFormItemMap.containsKey(item.key)) {
                // Drops every backup whose item is no longer in mFormItemMap, which covers the
                // copies just removed and any earlier removed item.
                formSynthesisModel.backUpRemove(item.key)
            }
        }
        // Forgets the recorded tab list; setBackUpDynamicGroupData and updateBackUpGroupData store
        // a new one.
        formSynthesisModel.mBackUpDynamicTabs.remove(dynamicGroupIdentifier)
    }

    /**
     * Detaches an item from the flat list, the identifier map and its parent's child list. It also
     * drops the first item rule with the same identifier from both the form and the relation
     * manager. Backups are kept when isRemoveBackUpData is false, as removeDynamicItemList passes.
     * The parent id is remembered for the next export.
     */
    private fun removeFormItem(itemBean: FormItemBean, isRemoveBackUpData: Boolean) {
        val formSynthesisModel = mFormsMap[itemBean.designData?.formId] ?: return

        // Requires a parentId; the !! throws for an item without one.
        mRemoveFormDataParentId = itemBean.designData?.parentId!!

        formSynthesisModel.mFormItemList.remove(itemBean)
        formSynthesisModel.mFormItemMap.remove(itemBean.designData!!.identifier)
        formSynthesisModel.mFormItemTree[itemBean.designData!!.parentId]?.remove(itemBean)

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

    /**
     * Stores a backup only when formattedData accepts the value, so unknown identifiers and
     * unrepairable dates leave no entry.
     */
    private fun setItemDataWithBackUp(
        formSynthesisModel: FormSynthesisModel,
        identifier: String,
        data: Any
    ) {
        formattedData(formSynthesisModel, identifier, data)?.run {
            formSynthesisModel.putBackUpData(this.data, this.itemBean)
        }
    }

    /**
     * Normalises a raw server value for the item with this identifier and pairs it with that item;
     * returns null when no such item exists or the value is rejected. Branches are tried in order:
     * a date-time-picker or checkbox matches before the dataType test, and an input-number with
     * dataType 1 takes the unit branch.
     */
    private fun formattedData(
        formSynthesisModel: FormSynthesisModel,
        identifier: String,
        data: Any
    ): FCBackUpBean? {
        var backUpBean: FormItemBean? =
            formSynthesisModel.mFormItemMap[identifier] ?: return null

        val backUpData: Any? =
            when {
                // Dates go through CollectFormUtil.repairDateTime; a value it cannot repair yields
                // null and no backup. A non-String value throws on the cast.
                backUpBean!!.designData?.selectedControlType == "date-time-picker" -> {
                    val repairData = CollectFormUtil.repairDateTime(data as String?)
                    if (repairData == null) {
                        backUpBean = null
                        null
                    } else {
                        repairData
                    }
                }
                backUpBean.designData?.selectedControlType == "checkbox" -> {
                    // Example: the list ["01","02"] is stored as its Gson JSON text; any other
                    // value is stored as its toString().
                    if (data is List<*>) Gson().toJson(data)
                    else data.toString()
                }
                backUpBean.dataType == 1 -> {
                    // Unit values: a map {magnitude: 5.0, units: "kg"} gives magnitude "5" and
                    // units "kg" when checkedNumberAccuracy is absent or 0, and magnitude "5.0"
                    // when it is non-zero. A non-Double magnitude keeps its text form, and a
                    // missing magnitude or units key becomes an empty string.
                    if (data is Map<*, *>) {
                        DataValueWithUnit()
                            .let {
                                (data as Map<String, Any>).run {
                                    it.magnitude = when (get("magnitude")) {
                                        is Double -> {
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
                        data.copy()
                    } else {
                        // Unit items accept only a map or a DataValueWithUnit; other value types
                        // are rejected.
                        backUpBean = null
                        null
                    }
                }
                // Example: 12.0 gives "12" when accuracy is absent or 0 and "12.0" otherwise;
                // non-Double values are kept as text.
                backUpBean.designData?.selectedControlType == "input-number" -> {
                    val s =
                        if (data is Double) {
                            if ((backUpBean.designAttr?.checkedNumberAccuracy?.toIntOrNull() ?: 0) != 0)
                                data.toString()
                            else data.toInt().toString()
                        } else {
                            data.toString()
                        }
                    s
                }
                // Any other Double drops a zero fraction: 4.0 becomes "4", while 3.5 truncates to
                // 3, fails the equality and stays "3.5".
                data is Double -> {
                    val intV = data.toInt()
                    if (intV.toDouble() == data) intV.toString()
                    else data.toString()
                }
                else -> data.toString()
            }

        return backUpData?.run {
            FCBackUpBean(this, backUpBean!!)
        }
    }

    /**
     * Builds a rule model only for forms that carry a rule, with an empty item identifier;
     * ruleType must be non-null then, or the !! throws.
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

    /**
     * Entry point for re-evaluating enabled states. With no itemBean the executor is run without a
     * trigger item; with one, that item's change is the trigger. tmpDataMap supplies values for
     * items that become enabled. Group statuses are recomputed afterwards because they count only
     * enabled children.
     */
    suspend fun refreshEnableItems(
        itemBean: FormItemBean? = null,
        tmpDataMap: Map<String, Any?>? = null
    ) {
        LogUtils.d("refreshEnableItems ${tmpDataMap?.size}")

        updateItemsEnabled(itemBean, tmpDataMap)

        refreshGroupBoxItemStatus()

        LogUtils.d("mFormItemDataChangeLiveData 1")
        mFormItemDataChangeLiveData.postValue(1)
    }

    private suspend fun updateItemsEnabled(
        itemBean: FormItemBean? = null,
        tmpDataMap: Map<String, Any?>? = null
    ) {
        // Data matches the backup: refresh enabled states via the restore path
        if (itemBean != null && !isDifferBackUpData(itemBean)) {
            refreshItemsEnabledByFormItemForRestoreData(itemBean)
            return
        }

        // Otherwise the data-refresh callback runs for each item the executor reports, with that
        // item's value from tmpDataMap if any. Nested calls from the callbacks pass no map.
        mCollectFormRuleExecutor.refreshItemsEnabledByFormItem(itemBean) { desEnabled, formItemBean ->
            onEnableChangedForDataRefresh(
                desEnabled,
                formItemBean,
                tmpDataMap?.get(formItemBean.designData?.identifier)
            )
        }
    }

    /**
     * Restore path: items turned off lose their data, items turned on get their backup or default
     * back through restoreItemData.
     */
    private suspend fun onEnableChangedForRestoreData(desEnabled: Boolean, itemBean: FormItemBean) {
        if (!desEnabled) {
            clearItemData(itemBean.designData?.formId, itemBean.designData?.identifier)
        } else {
            restoreItemData(itemBean.designData!!.formId!!, itemBean.designData!!.identifier!!)
        }
    }

    /**
     * Executor callback during a data refresh. An enabled item whose ancestors are all enabled
     * gets tmpData when one is given, or otherwise a default if it has no backup. If setting
     * tmpData flips the item's completeness, the executor is run again with this item as trigger,
     * which can cascade through further items.
     */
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

                if (oldComplete != newComplete) {
                    LogUtils.d("onEnableChangedForDataRefresh refreshEnableItems")
                    updateItemsEnabled(itemBean)
                }
            }
        }
    }

    /**
     * Refreshes every form's root with isSave false. With the default isStartPage false the root
     * itself is not rewritten. Child groups are recomputed with null flags, so they are written
     * only for forms that have requested data.
     */
    fun refreshGroupBoxItemStatus(isStartPage: Boolean? = false) {
        mFormsMap.forEach { (formId, formSynthesisModel) ->
            (formSynthesisModel.mFormItemMap["fcrt_item"] ?: return@forEach).run {
                refreshGroupBoxItemStatus(formId, this, isStartPage, false)
            }
        }
    }

    /**
     * Same as above for one form, but with isSave true, so the root status of that form is written
     * whatever isStartPage is.
     */
    fun refreshGroupBoxItemStatus(formId: String, isStartPage: Boolean? = false) {
        mFormsMap.forEach { (formId2, formSynthesisModel) ->
            (formSynthesisModel.mFormItemMap["fcrt_item"] ?: return@forEach).run {
                if (formId2 == formId) refreshGroupBoxItemStatus(formId2, this, isStartPage, true)
            }
        }
    }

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
        // Returns an untouched status object when the form is missing, the group is disabled or it
        // has no child list.
        val formSynthesisModel = mFormsMap[formId]?:return groupBoxItemStatus
        if (formItemBean is FormGroupBoxItem && !formItemBean.itemState.isEnabled) return groupBoxItemStatus //仅在传入项为组合项才判断使能，子项使能在下方循环中判断
        val subItems = formSynthesisModel.mFormItemTree[formItemBean.designData!!.identifier] ?: return groupBoxItemStatus
        // Each map only records whether a complete (true) or incomplete (false) child was seen, by
        // holding the value 1; it is not a count.
        val normalSubItemStatus = hashMapOf<Boolean, Int>()
        val requiredSubItemStatus = hashMapOf<Boolean, Int>()
        LogUtils.d("formItemBean"+formItemBean.designData?.nameZh +" ------subItems size"+ subItems.size)
        for (item in subItems) {
            if (!item.itemState.isEnabled) continue                                    //判断项使能
            // Nested groups contribute their own codes: 2 marks both complete and incomplete seen,
            // 3 complete only, anything else incomplete only. Their required half counts only when
            // they contain required items.
            if (item is FormGroupBoxItem){
                // Called with null flags, so nested groups write their own status only for forms
                // with requested data.
                val subGroupBoxStatus = refreshGroupBoxItemStatus(formId, item)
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
        groupBoxItemStatus.normalStatusCode = when {
            isAllNormalItemsComplete -> 2   //存在部分完成的非必填项
            normalSubItemStatus[true] == 1 -> 3 //已完成 - 全为完成
            else -> 1               //未完成
        }
        //检测必填项完成状态
        val isRequiredItemsComplete = requiredSubItemStatus[false] == 1 && requiredSubItemStatus[true] == 1
        // Required children follow the same rule: mixed gives 2, all complete gives 3, otherwise
        // 1, including when there are no enabled required children.
        groupBoxItemStatus.requiredStatusCode = when {
            isRequiredItemsComplete -> 2     //部分完成
            requiredSubItemStatus[true] == 1 ->  3    //全完成
            else -> {
                LogUtils.d("refreshGroupBoxItemStatus", "formId:$formId----State:1")
                1
            }                          //未完成
        }
        // With isStartPage false, non-root groups are always written and the root only on save.
        // With true or null, a status is written only when the form has requested data or on save.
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
        // The group's required flag is replaced by whether any enabled descendant is required;
        // isRequired and the parent's pass read this derived flag.
        formItemBean.designData!!.required = groupBoxItemStatus.isRequired
        return groupBoxItemStatus
    }
    /**
     * 根据当前项父标识，展开树形表格中的所有子项
     */
    fun getEnableItems(formId: String, parentId: String, layer:Int = 0): List<FormItemBean>{
        // Flattens the enabled subtree depth-first and tags each item with its depth. Only
        // MultiGroupFormItemBean children are expanded, and they appear themselves only when they
        // allow dynamic adding. Example: a non-dynamic multi-group G holding X and Y under the
        // given parent yields [X, Y] with layer 1.
        val enableItems = mutableListOf<FormItemBean>()
        val formSynthesisModel = mFormsMap[formId]?:return emptyList()
        val currentItems = formSynthesisModel.mFormItemTree[parentId]?: return emptyList()
        for (item in currentItems) {
            if (!item.itemState.isEnabled) continue  //跳过不使能项
            item.itemState.layer = layer //设置项层级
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
    /**
     * Null when the identifier is null, the form is unknown or the item does not exist.
     */
    fun getItem(formId: String, itemIdentifier : String?): FormItemBean? {
        if (itemIdentifier == null)return null
      return mFormsMap[formId]?.mFormItemMap?.get(itemIdentifier)
    }
    /**
     * 获取所有表单的规则内容
     * @return 逐个表单发送的规则列表
     */
    fun getItemRuleList(): Flow<List<ItemRuleModel>> = flow {
        // Cold flow: each collection emits one list per form, in map iteration order.
        mFormsMap.forEach { (_, value) ->
            emit(value.mItemRuleModelList)
        }
    }
    fun getFormDataRuleList(): List<ItemRuleModel>{
        return mFormDataRuleModelList
    }
    fun getFormData(formId: String): FormData? {
        return mFormsMap[formId]?.formData
    }
    fun getFormDataList(): List<FormData>{
        return mFormDataList
    }
    /**
     * 获取启用使能并去除禁用项
     */
    fun getEnableFormDataList(): List<FormData>{
        // Builds a new list on each call; disabled forms, including those disabled at load by
        // generateSingleForm, are left out.
        val enableFormDataList = mutableListOf<FormData>()
        mFormDataList.forEach {
            if (it.enabled) enableFormDataList.add(it)
        }
        return enableFormDataList
    }
    /**
     * 判断所有启用表单中，含必填项的根项是否全部完成
     */
    fun isUnDataAllRequiredFilled(): Boolean {
        // Only each enabled form's root item is checked. The check fails when the root is enabled,
        // has a required direct child and its status data is not 3, the all-complete code from
        // refreshGroupBoxItemStatus. The root's data must parse as an Int.
        mFormsMap.forEach { item ->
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
    /**
     * True when the item is enabled and any direct child's required flag is set; for child groups
     * that flag is the one refreshGroupBoxItemStatus derived.
     */
    private fun isRequired(formItemBean: FormItemBean): Boolean{
        val formId = formItemBean.designData?.formId!!
        mFormsMap[formId]?.mFormItemTree?.get(formItemBean.designData?.identifier!!)?.forEach {
            if (formItemBean.itemState.isEnabled){
                if(it.designData?.required == true)return true
            }
        }
        return false
    }

    // 判断是否所有的展示的必填项都已经填写了
    fun isAllRequiredFilled(): Boolean {
        // Walks the flat item list once, so a group must come before its members for its disabled
        // state to pass down. A group-box that is disabled, or whose parent is marked, is marked
        // with 1, and members of marked groups are skipped. Any other enabled required item that
        // is not complete fails the check.
        mFormsMap.entries.forEach { item ->
            if (!item.value.formData.enabled) {
                // 如果此表单已经禁用了，那么就可以直接忽略此表单了，不需要进行必填项检查了
                return@forEach
            }
            // 记录不可用的分组，其成员不需要进行必填项检查
            val parentIdentifierMap = HashMap<String, Int>()
            item.value.mFormItemList.forEach { itemBean ->
                if (itemBean is FormGroupBoxItem) {
                    if ((itemBean.designData?.parentId != null && parentIdentifierMap[itemBean.designData!!.parentId] == 1) || !itemBean.itemState.isEnabled) {
                        parentIdentifierMap[itemBean.designData!!.identifier!!] = 1
                    }
                    return@forEach
                }
                if (itemBean.designData?.parentId != null && parentIdentifierMap[itemBean.designData!!.parentId!!] == 1) {
                    return@forEach
                }
                if (itemBean.itemState.isEnabled) {
                    if (itemBean.designData?.required == true && !itemBean.isComplete()) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * True when any item of that tab in the list already has a backup, meaning the tab came from
     * loaded data rather than being added locally.
     */
    private fun isHaveDynamicTabBackUpData(formId: String, dynamicTab: String, itemList: List<FormItemBean>): Boolean {
        val model = mFormsMap[formId] ?: let {
            return false
        }
        itemList.forEach {
            if (it.designData!!.dynamicTab == dynamicTab && model.backUpContainsKey(it.designData!!.identifier)) {
                return true
            }
        }
        return false

    }

    // 判断分组的数据是否需要进行保存
    fun isGroupDataNeedSave(formId: String, groupIdentifier: String): Boolean {
        // Recurses into MultiGroup and CommonGroup children; other group-box types are skipped. A
        // plain child that differs from its backup means a save is needed.
        val model = mFormsMap[formId] ?: return false
        (model.mFormItemTree[groupIdentifier] ?: return false).forEach {
            if (it.designData?.selectedControlType == "group-box") {
                if (it is MultiGroupFormItemBean) {
                    if (isGroupDataNeedSave(formId, it.designData!!.identifier!!)) {
                        return true
                    }
                    return@forEach
                } else if (it is CommonGroupFormItemBean) {
                    if (isGroupDataNeedSave(formId, it.designData!!.identifier!!)) {
                        return true
                    }
                    return@forEach
                }
                return@forEach
            }
            if (isDifferBackUpData(it)) {
                return true
            }
        }
        // 如果此时备份数据存在的Identify，在实际有属性中没有的，那么就可以认为备份数据与有数据不一致
        model.itemDataBackUpMap.entries.forEach {
            // This scan covers the whole form, not only the group: any backup whose item no longer
            // exists, such as a removed dynamic copy, counts as a change.
            if (!model.mFormItemMap.containsKey(it.key)) {
                return true
            }
        }
        return false
    }

    /**
     * Drops backups whose items no longer exist; returns false only for an unknown form.
     */
    fun removeItemDataBackUpMap(formId: String): Boolean {
        val model = mFormsMap[formId] ?: return false

        model.itemDataBackUpMap.entries.forEach {
            if (!model.mFormItemMap.containsKey(it.key)) {
                model.backUpRemove(it.key)
            }
        }
        return true
    }

    /**
     * Compares an item with its own backup value; a missing backup reaches isDifferData as null,
     * which is compared as an empty value.
     */
    private fun isDifferBackUpData(formItemBean: FormItemBean): Boolean {
        val formId = formItemBean.designData?.formId ?: let {
            return false
        }
        val model = mFormsMap[formId] ?: let {
            return false
        }
        return isDifferData(formItemBean, model.getBackUpData(formItemBean.designData!!.identifier)?.data)
    }
    /**
     * Items that cannot hold data, or use the default rule, never count as changed. A copy in a
     * dynamic tab that has no backups at all always counts as changed. Otherwise text items
     * compare strings, checkboxes compare through compareCheckBoxViewData, and unit items compare
     * their value object with the backup.
     */
    private fun isDifferData(formItemBean: FormItemBean, data: Any?): Boolean {
        val formId = formItemBean.designData?.formId ?: let {
            return false
        }
        val model = mFormsMap[formId] ?: let {
            return false
        }
        if (!CollectFormUtil.isItemCanSetData(formItemBean) || isDefaultNotEnableItem(formItemBean)) {
            // 不能赋值的或者是默认值的（不可编辑的）
            return false
        }
        if (formItemBean.designData!!.isDynamicInner && !TextUtils.isEmpty(formItemBean.designData!!.dynamicTab)) {
            val typeList = model.mFormItemTree[formItemBean.designData?.parentId] ?: return false
            if (!isHaveDynamicTabBackUpData(formId, formItemBean.designData!!.dynamicTab!!, typeList)) {
                // 若本地表单项中不存在指定的TAB相同的备份数据，说明此TAB是新建的，那么新建的TAB必然不是初始去默认数据，肯定是有效数据，有效的数据需要进行上传的
                return true
            }
        }
        if (formItemBean.dataType == 0) {
            if (formItemBean.designData?.selectedControlType == "checkbox") {
                if (!CollectFormUtil.compareCheckBoxViewData(formItemBean.data, data?.toString() ?: "")) {
                    return true
                }
            } else if (formItemBean.data != (data ?: "")) {
                LogUtils.d("backUpData:$data, curData:${formItemBean.data}")
                return true
            }
        } else if (formItemBean.dataType == 1 && formItemBean.getDataWithUnit() != data) {
            return true
        }
        return false
    }

    /**
     * Writes one value into an export map, nested the way setBackUpMapData parses it. Custom-group
     * members go under _custom_group_ plus the group name. Dynamic copies go into a list under
     * their parent id, one map per tab, keyed by original identifier. Example: tabs [A, B] and a
     * copy of "dose" in tab B give map[parent] = [{}, {dose: value}]. isFromBackUp takes tab order
     * from mBackUpDynamicTabs instead of the live tree.
     */
    private fun setMapItemData(hashMap: HashMap<String, Any>, formItemBean: FormItemBean, itemData: Any?, isFromBackUp: Boolean) {
        if (!CollectFormUtil.isItemCanSetData(formItemBean)) {
            return
        }
        if (itemData == null) {
            return
        }
        @Suppress("UNCHECKED_CAST")
        var curMap = hashMap as HashMap<String, Any?>
        if (!TextUtils.isEmpty(formItemBean.designData!!.customGroup)) {
            val key = "_custom_group_${formItemBean.designData!!.customGroup}"
            if (curMap[key] == null) {
                curMap[key] = HashMap<String, Any?>()
            }
            curMap = curMap[key] as HashMap<String, Any?>
        } else if (formItemBean.designData?.isDynamicInner == true && formItemBean.designData!!.parentId != null) {
            // 属于分组动态组件
            if (curMap[formItemBean.designData!!.parentId!!] == null) {
                val list = ArrayList<Any?>()
                val tabList = if (isFromBackUp) getDynamicTabListFormBackUp(formItemBean.designData!!.formId!!, formItemBean.designData!!.parentId!!) else getDynamicTabList(formItemBean.designData!!.formId!!, formItemBean.designData!!.parentId!!)
                for (index in 0 until tabList.size) {
                    list.add(HashMap<String, Any?>())
                }
                curMap[formItemBean.designData!!.parentId!!] = list
            }
            val tabs = curMap[formItemBean.designData!!.parentId!!]
            if (tabs !is List<*>) {
                return
            }
            val tabList = if (isFromBackUp) getDynamicTabListFormBackUp(formItemBean.designData!!.formId!!, formItemBean.designData!!.parentId!!) else getDynamicTabList(formItemBean.designData!!.formId!!, formItemBean.designData!!.parentId!!)
            val tabIndex = tabList.indexOf(formItemBean.designData?.dynamicTab)
            tabs as List<Any?>
            // A tab missing from the chosen tab list, or a list that an earlier call built with
            // fewer entries, drops the value.
            if (tabIndex < 0 || tabIndex >= tabs.size) {
                return
            }
            @Suppress("UNCHECKED_CAST")
            curMap = tabs[tabIndex] as HashMap<String, Any?>
        }
        var identifier = formItemBean.designData?.identifier!!
        if (formItemBean.designData?.isDynamicInner == true) {
            identifier = formItemBean.designData?.stOriginalIdentifier!!
        }
        // Checkbox strings are stored as the parsed selection from CheckBoxDataUtil.getResult; a
        // non-String checkbox value is not written.
        if (formItemBean is CheckBoxFormItemBean) {
            if (itemData is String) {
                curMap[identifier] = CheckBoxDataUtil.getResult(itemData)
            }
        } else {
            curMap[identifier] = itemData
        }
    }

    // 使用默认配置填充数据未启用的数据项
    private fun generateDefaultNotEnableItemData(formId: String?, groupIdentifier: String?): Int {
        // Recursively applies designer defaults to default-rule items under a group; the result is
        // 0 in every case.
        if (formId == null) {
            return 0
        }
        if (groupIdentifier == null) {
            return 0
        }
        LogUtils.d("generateDefaultNotEnableItemData formId:$formId, groupIdentifier:$groupIdentifier")
        val model = mFormsMap[formId] ?: let {
            return 0
        }
        val groupItemList = model.mFormItemTree[groupIdentifier] ?: let {
            return 0
        }
        groupItemList.forEach {
            if (it.designData?.selectedControlType == "group-box") {
                generateDefaultNotEnableItemData(formId, it.designData!!.identifier!!)
            } else if (isDefaultNotEnableItem(it)) {
                CollectFormUtil.setItemDefaultValue(it)
            }
        }
        return 0
    }

    // 是否是默认不启用的表单项
    fun isDefaultNotEnableItem(formItemBean: FormItemBean): Boolean {
        // Items whose ruleType is "default" are treated as fixed: isDifferData ignores them, and
        // setDefaultDataIfNoBackUp gives them their designer default even while disabled.
        if (formItemBean.designData!!.ruleType == "default") {
            return true
        }
        return false
    }

    // 清除表单项的数据
    private suspend fun clearItemData(formId: String?, itemIdentifier: String?): Int {
        // Clears one item or, for a group-box, all its descendants. When a settable item was
        // complete before clearing, the executor is run again with it as trigger, since its change
        // may alter other items' states.
        if (formId == null) {
            return 0
        }
        if (itemIdentifier == null) {
            return 0
        }
        val model = mFormsMap[formId] ?: let {
            return 0
        }
        val itemBean = model.mFormItemMap[itemIdentifier] ?: return 0

        if (itemBean.designData?.selectedControlType == "group-box") {
            clearGroupItemData(formId, itemBean.designData!!.identifier!!)
        } else if (CollectFormUtil.isItemCanSetData(itemBean)) {
            val result = itemBean.isComplete()
            CollectFormUtil.clearItemData(itemBean)
            if (result) {
                LogUtils.d("clearItemData refreshEnableItems")
                updateItemsEnabled(itemBean)
            }
        }
        return 0
    }

    /**
     * 清除组中的所有数据
     * @param formId    数据集
     * @param groupId   groupId
     */
    private suspend fun clearGroupItemData(formId: String, groupId: String): Int {
        // Calls clearItemData for each direct child, which handles nested groups; returns 0 in
        // every case.
        val model = (mFormsMap[formId] ?: return 0)
        val groupItems = (model.mFormItemTree[groupId] ?: return 0)
        for (item in groupItems) {
            val data = item.designData!!.identifier
            clearItemData(formId, data)
        }
        return 0
    }

    /**
     * True only when the checkbox result of IVT_complication contains both "07" and "08"; false
     * when the form or item is missing.
     */
    fun isThrombolyticCation(formId: String): Boolean {
        val model = mFormsMap[formId] ?: return false
        val item = model.mFormItemMap["IVT_complication"] ?: return false
        val result = item.data.let {
            CheckBoxDataUtil.getResult(it)
        }
        return result.contains("07") && result.contains("08")
    }

    /**
     * 判断一个表单组中是否存在不符合标准的数据
     * @param formId    表单id
     * @param groupIdentifier   表单组id
     * @return  true 存在不符合标准的数据，false 不存在
     */
    suspend fun isFormGroupItemsStandartSave(formId: String, groupIdentifier: String, systemId: String): Boolean  {
        // Runs the standard checks on all forms first, so warnings are current, then reports
        // whether any direct child of the group is flagged.
        val formSynthesisModel = (mFormsMap[formId] ?: return false)
        val groupItems = (formSynthesisModel.mFormItemTree[groupIdentifier] ?: return false)
        checkAllFormsStandard(systemId)
        for (item in groupItems) {
            val warning = item.designData?.isWarning
            if (warning == true) return true
        }
        return false
    }

    /**
     * 对所有含数据项的表单进行标准值检测
     * @param systemId   业务系统id
     */
    suspend fun checkAllFormsStandard(systemId: String) {
        // Checks each form that has items, with the same systemId for all.
        if (mFormsMap.isNullOrEmpty()) return
        for ((key, value) in mFormsMap) {
            if (!value.mFormItemMap.isNullOrEmpty() && value.mFormItemMap.size != 0) {
                isStandart(key, systemId)
            }
        }
    }

    /**
     * 标准值检测
     * @param formId    数据集id
     * @param systemId   业务系统id
     */
    suspend fun isStandart(formId: String, systemId: String): Boolean {
        // Runs the item checks and then the system-specific checks; the result is false in every
        // case, so callers read warnings from the items instead.
        val formSynthesisModel = (mFormsMap[formId] ?: return false)
        val mFormItemMap = (formSynthesisModel.mFormItemMap ?: return false)
        isStandart1(formId,mFormItemMap,formSynthesisModel)
        isStandart2(systemId,formSynthesisModel)
        return false
    }

    // 逐项校验数据并设置警告标记，完成后通知数据变化
    private suspend fun isStandart1(formId: String, mFormItemMap: ConcurrentHashMap<String, FormItemBean>, formSynthesisModel: FormSynthesisModel): Boolean {
        // The systolic and diastolic keys share this branch, so the pair is evaluated twice per
        // pass. An out-of-range systolic is flagged first, otherwise diastolic. If neither is out
        // of range and both labels are present, systolic below diastolic flags both and anything
        // else clears both. Both items must exist or the !! throws.
        mFormItemMap.forEach { item ->
            when (item.key) {
                "systolic", "diastolic" -> {
                    val systolicItem = mFormItemMap["systolic"]
                    val diastolicItem = mFormItemMap["diastolic"]
                    if (FormItemsUtils.checkRange(systolicItem!!)) {
                        systolicItem.designData?.isWarning = true
                        FormItemsUtils.checkGroupBoxJg(systolicItem, 2)
                    } else if (FormItemsUtils.checkRange(diastolicItem!!)) {
                        diastolicItem.designData?.isWarning = true
                        FormItemsUtils.checkGroupBoxJg(diastolicItem, 2)
                    } else {
                        if (!systolicItem.dataLabel.isNullOrEmpty() && !diastolicItem.dataLabel.isNullOrEmpty()) {
                            if (systolicItem.dataLabel!!.toInt() < diastolicItem.dataLabel!!.toInt()) {
                                systolicItem.designData?.isWarning = true
                                diastolicItem.designData?.isWarning = true
                            } else {
                                systolicItem.designData?.isWarning = false
                                diastolicItem.designData?.isWarning = false
                            }
                            FormItemsUtils.checkGroupBoxJg(systolicItem, 2)
                            FormItemsUtils.checkGroupBoxJg(diastolicItem, 2)
                        }
                    }
                }

                "NIHSS_total_score", "MRS_total_score", "GCS_total_score", "NIHSS_score_pre_EVT", "nihss_score_24h_ivt", "NIHSS_score_instantly_IVT", "NIHSS_score_24h_IVT", "NIHSS_score_pre_IVT", "NIHSS_score_24h_EVT", "NIHSS_score_7\u00b12_EVT", "fclb_NIHSS_score_instantly_EVT" -> {
                    // These items go through checkRange, which reads dataLabel and the designer
                    // range.
                    checkRange(item.value)
                }

                "mrs_score", "MMSE_score", "BI_score" -> {
                    checkRange(item.value)
                }
                "six_minite_walk" -> {
                    checkRange(item.value)
                }
                "nihss_score" -> {
                    checkRange(item.value)
                }
                "before_walk" -> {
                    checkRange(item.value)
                }
                "after_walk" -> {
                    checkRange(item.value)
                }
                "gcs_score" -> {
                    checkRange(item.value)
                }
                "fcco_ont", "fcco_dnt", "fcco_opt", "fcco_dpt", "fcco_messure_value", "fcco_messure_value_1", "fcco_drt" -> {
                    val data = item.value.data
                    // An empty value or the escaped literal is not flagged; otherwise a negative
                    // Int is flagged. A non-numeric value throws from toInt.
                    if (!data.isNullOrEmpty() && data != "\u4e0d\u8be6" && data.toInt() < 0) {
                        item.value.designData?.isWarning = true
                    } else {
                        item.value.designData?.isWarning = false
                    }
                    FormItemsUtils.checkGroupBoxJg(item.value, 1)
                }

                "id_number" -> {
                    val data = item.value.data
                    // Flagged when a non-empty value fails Zhengze.IDCardValidate.
                    if (!data.isNullOrEmpty() && !Zhengze.IDCardValidate(data)) {
                        item.value.designData?.isWarning = true
                    } else {
                        item.value.designData?.isWarning = false
                    }
                    FormItemsUtils.checkGroupBoxJg(item.value, 1)
                }

                "tel_no_1", "tel_no", "unstructured_telecoms" -> {
                    val data = item.value.data
                    // Flagged when a non-empty value fails the designer's regex validator.
                    if (!data.isNullOrEmpty() && !validateValue(data, data = item.value)) {
                        item.value.designData?.isWarning = true
                    } else {
                        item.value.designData?.isWarning = false
                    }
                    FormItemsUtils.checkGroupBoxJg(item.value, 1)
                }

                "rate" -> {
                    checkRange(item.value)
                }
                "total_cost" -> {
                    // The flag comes from FormItemsUtils.validaeSpecification11 over the whole
                    // form.
                    if (FormItemsUtils.validaeSpecification11(formId, formSynthesisModel)) {
                        item.value.designData?.isWarning = true
                    } else {
                        item.value.designData?.isWarning = false
                    }
                    FormItemsUtils.checkGroupBoxJg(item.value, 4)
                }
                "age" -> {
                    checkRange(item.value)
                }
                "weight" -> {
                    checkRange(item.value)
                }
                "height_length" -> {
                    checkRange(item.value)
                }
            }
        }
        // When no item in the form is flagged, the form-level warning is cleared; this method only
        // ever clears it.
        if (!check(mFormItemMap)) {
            mFormDataList.forEach { item ->
                if (item.formId.toString() == formId) {
                    item.isWarning = false
                }
            }
        }
        mFormItemDataChangeLiveData.postValue(1)
        return false
    }

    /**
     * 按系统id 执行对应的规范校验，始终返回 false
     */
    fun isStandart2(systemId: String, formSynthesisModel: FormSynthesisModel): Boolean {

        // Dispatches on systemId: the P01 branch checks the given form and then all forms, the
        // other listed ids hand the whole map to one FormItemsUtils check, and unknown ids check
        // nothing.
        when (systemId) {
            "P01" -> {
                FormItemsUtils.validaeSpecification1(formSynthesisModel)
                FormItemsUtils.validaeSpecification(mFormsMap)
            }
            "P02" -> {
                FormItemsUtils.validaeSpecificationACS(mFormsMap)
            }
            "P04" -> {
                FormItemsUtils.validaeSpecification6(mFormsMap)
            }
            "P05" -> {
                FormItemsUtils.validaeSpecification7(mFormsMap)
            }
            "P08" -> {
                FormItemsUtils.validaeSpecification8(mFormsMap)
            }
            "P09" -> {
                FormItemsUtils.validaeSpecification9(mFormsMap)
            }
            else -> {
            }
        }
        return false
    }

    /**
     * 判断表单数据项的值是否异常（不符合规范时返回 true）
     */
    @Throws(ParseException::class)
    fun isStandart1(
        formId: String, mFormItemBean: FormItemBean, systemId: String
    ): Boolean {
        // Single-item variant returning true for an abnormal value, without touching any warning
        // flags. An unknown form, or an identifier not listed below, gives false.
        val mFormSynthesisModel = mFormsMap[formId] ?: return false
        val mFormItemMap = mFormSynthesisModel.mFormItemMap

        when (mFormItemBean.designData?.identifier) {
            // 非负整数校验
            "fcco_ont", "fcco_opt", "fcco_dnt", "fcco_dpt", "fcco_drt",
            "fcco_messure_value", "fcco_messure_value_1" -> {
                // Here an empty value counts as abnormal, unlike the map-based pass, which leaves
                // empty values unflagged; negative numbers are abnormal too.
                val data = mFormItemBean.data
                return if (!data.isNullOrEmpty() && data.toInt() >= 0) false
                else true
            }
            "id_number" -> {
                // 身份证 检验
                return !Zhengze.IDCardValidate(mFormItemBean.data)
            }
            // 固定电话 检验
            "unstructured_telecoms", "tel_no_1" -> {
                return !validateValue(mFormItemBean.data, mFormItemBean)
            }
            // 住院费用
            "total_cost" -> {
                return FormItemsUtils.validaeSpecification11(formId, mFormSynthesisModel)
            }
            "NIHSS_total_score", "MMSE_score", "BI_score",
            "GCS_total_score", "MRS_total_score",
            "height_length", "weight", "age",
            "rate", "diastolic", "systolic",
            "after_walk", "six_minite_walk", "before_walk" -> {
                // 收缩压不应低于舒张压
                val identifier = mFormItemBean.designData?.identifier
                // Systolic below diastolic is abnormal regardless of range; both values must parse
                // as Int.
                if (identifier == "systolic" || identifier == "diastolic") {
                    val systolic = mFormItemMap["systolic"]
                    val diastolic = mFormItemMap["diastolic"]
                    if (!systolic?.data.isNullOrEmpty() && !diastolic?.data.isNullOrEmpty() && systolic?.data!!.toInt() < diastolic?.data!!.toInt()) {
                        return true
                    }
                }

                // 查询当前数据项 是否超过范围
                val range: Range? = if (mFormItemBean.designData?.selectedControlType == "input-number-unit") {
                    mFormItemBean.designAttr?.checkedUnit?.range
                } else {
                    mFormItemBean.designAttr?.range
                }

                // Example: range min "0", max "300" and data "320" give true. A non-numeric value
                // is logged and falls through to false; a bound that does not parse is ignored.
                if (range != null) {
                    try {
                        val value = mFormItemBean.data.toDouble()

                        val minValue = (range.minValue)?.toDoubleOrNull()
                        val maxValue = (range.maxValue)?.toDoubleOrNull()

                        return (minValue != null && value < minValue) ||
                                (maxValue != null && value > maxValue)
                    } catch (e: Exception) {
                        LogUtils.e("check range error:${e.message}")
                    }
                }
            }
            else -> {
                return false
            }
        }
        return false
    }

    /**
     * 单个表单数据项，验证数据是否合法，及跟分组标签联动
     */
    private fun checkRange(mFormItemMapItem: FormItemBean) {

        // Unlike the single-item variant, this reads dataLabel. Example: a range of 60 to 200 and
        // the label "250" set the warning. A null range returns at once. An empty or non-numeric
        // label throws inside the try, is logged and leaves the previous warning in place.
        var range: Range?

        range = if (mFormItemMapItem.designData?.selectedControlType == "input-number-unit") {
            mFormItemMapItem.designAttr?.checkedUnit?.range
        } else {
            mFormItemMapItem.designAttr?.range
        }

        if (range == null) return
        try {
            val value = mFormItemMapItem.dataLabel.toDouble()

            val minValue = (range.minValue)?.toDoubleOrNull()
            val maxValue = (range.maxValue)?.toDoubleOrNull()

            if ((minValue != null && value < minValue) ||
                (maxValue != null && value > maxValue)
            ) {
                mFormItemMapItem.designData?.isWarning = true
            } else {
                mFormItemMapItem.designData?.isWarning = false
            }

            FormItemsUtils.checkGroupBoxJg(mFormItemMapItem, 2)

        } catch (e: Exception) {
            LogUtils.e("check range error:${e.message}")
        }
    }

    /**
     * True as soon as any item in the map is flagged; false for an empty map.
     */
    private fun check(value: ConcurrentHashMap<String, FormItemBean>): Boolean {
        var isNeedCheckJg = false
        for (entry in value) {
            isNeedCheckJg = entry.value.designData?.isWarning == true
            if (isNeedCheckJg) break
        }
        return isNeedCheckJg
    }

    /**
     * 验证字符串是否符合匹配规则
     */
    private fun validateValue(value: String?, data: FormItemBean?): Boolean {
        // Empty values are valid, as is any value when no validator pattern is set.
        if (TextUtils.isEmpty(value)) return true
        if (data?.designAttr?.validator != null && !TextUtils.isEmpty(data.designAttr?.validator?.value) && !RegexUtils.isMatch(
                data.designAttr?.validator?.value, value
            )
        ) {
            return false
        }

        return true
    }

    /*-------------------自定义组生成相关业务--------------------*/
    /**
     * 所有表单 被修改的自定义组数据
     */
    fun getDifferBackUpDataWithCustomGroup(): List<FCFormItemDatum> {
        // Collects one changed-data record per form; forms with nothing to export are skipped.
        val result = ArrayList<FCFormItemDatum>()
        for (entry in mFormsMap) {
            val beans = getDifferBackUpDataWithCustomGroup(entry.key) ?: continue
            result.add(beans)
        }
        return result
    }

    /**
     * 某个表单 被修改的表单数据
     */
    private fun getDifferBackUpDataWithCustomGroup(formId: String): FCFormItemDatum? {

        // Exports reuse the shared buffer: each collected group is written into hashMap and copied
        // into checkItemMap. Clearing here keeps one form's data out of the next form's record.
        hashMap.clear()
        val mFormItemList = mFormsMap[formId] ?: return null

        val checkGroupMap = HashMap<String, Any?>()
        val checkItemMap = HashMap<String, Any>()

        loop@ for (mutableEntry in mFormItemList.mFormItemList) {
            // Each parent group is exported once; later members of an already exported group are
            // skipped.
            if (checkGroupMap[mutableEntry.designData?.parentId] == true) {
                continue@loop
            }

            // 未修改或无父分组时，仅处理待移除的父分组
            if (checkItemMap.containsKey(mutableEntry.designData?.identifier) || !isDifferBackUpData(mutableEntry) || mutableEntry.designData?.parentId == null) {
                // An item is skipped only when it is unchanged or has no parent, and its parent is
                // not the one from the last removal. A group that lost a copy is therefore still
                // exported. A changed item exports its whole parent group, not just itself.
                if (mRemoveFormDataParentId.isEmpty() || mutableEntry.designData?.parentId == null || mRemoveFormDataParentId != mutableEntry.designData?.parentId) {
                    continue@loop
                }
            }
            checkItemMap.putAll(getGroupDataWithCustomGroup(formId, mutableEntry.designData?.parentId!!))
            checkGroupMap[mutableEntry.designData?.parentId!!] = true
        }

        if (!checkItemMap.isNullOrEmpty()) {
            // The record carries the root item's status data; the form must have an fcrt_item or
            // the !! throws.
            val returnItemDatum = FCFormItemDatum(
                formId,
                getItem(formId, "fcrt_item")!!.data,
                checkItemMap
            )

            return returnItemDatum
        }

        return null
    }

    /**
     * 某个分组、某个章节 自定义组数据
     */
    fun getGroupDataWithCustomGroup(formId: String, groupIdentifier: String): HashMap<String, Any> {

        // Writes every settable value under the group into the shared hashMap and returns that
        // same instance. Nested MultiGroup children are walked recursively; other group-box types
        // are not. A missing form or group returns the shared map unchanged.
        val mFormItemList = mFormsMap[formId] ?: return hashMap

        val childrenItemBeans = mFormItemList.mFormItemTree[groupIdentifier] ?: return hashMap

        val needAddTabList = ArrayList<String>()

        // 若当前组是可动态添加分组
        if (CollectFormUtil.isAllowDynamicAdd(mFormItemList.mFormItemMap.get(groupIdentifier)!!)) {
            // 1. 添加当前组标志已存在的 tabList
            needAddTabList.addAll(getDynamicTabList(childrenItemBeans))
        }

        loop@ for (mutableEntry in childrenItemBeans) {
            // 如果是分组，则 递归再获取一遍
            if (mutableEntry.designData?.selectedControlType == "group-box") {
                // 组内容 递归查询
                if (mutableEntry is MultiGroupFormItemBean) {
                    hashMap.putAll(getGroupDataWithCustomGroup(formId, mutableEntry.designData?.identifier!!))
                }
            } else {
                if (!CollectFormUtil.isItemCanSetData(mutableEntry)) {
                    continue@loop
                }

                // DV_ORDINAL text is exported as an Int, e.g. "2" becomes 2, while empty text
                // stays as it is. Unit items export their value object, and other data types are
                // skipped.
                val itemData = if (mutableEntry.dataType == 0) {
                    if (mutableEntry.designData?.nodeType == "DV_ORDINAL") {
                        // 序数类型 数据为Int
                        if (mutableEntry.data.isNullOrEmpty()) {
                            mutableEntry.data
                        } else {
                            mutableEntry.data.toInt()
                        }
                    } else {
                        mutableEntry.data
                    }
                } else if (mutableEntry.dataType == 1) {
                    mutableEntry.dataWithUnit
                } else {
                    continue@loop
                }

                setMapItemData(hashMap, mutableEntry, itemData, false)
            }
        }

        return hashMap
    }

    /**
     * 若某个表单中回填至 自定义分组的自定义数据
     */
    fun getGroupDataWithCustomGroupByBackUpData(
        formId: String,
        groupIdentifier: String
    ): HashMap<String, Any> {
        // Rebuilds the export shape of a group from backups instead of live items, using a local
        // map so the shared buffer is untouched. Only backups whose parent is the group or one of
        // its direct MultiGroup children qualify, and tab positions come from mBackUpDynamicTabs.
        val hashMap = HashMap<String, Any>()

        val mFormItemList = mFormsMap[formId] ?: return hashMap

        val childrenItemBeans = mFormItemList.mFormItemTree[groupIdentifier] ?: return hashMap

        val isGroupCheckMap = HashMap<String, Any>()
        isGroupCheckMap.apply {
            put(groupIdentifier, 1)
        }

        childrenItemBeans.forEach {
            if (it.designData?.selectedControlType == "group-box") {
                if (it is MultiGroupFormItemBean) {
                    isGroupCheckMap[it.designData?.identifier!!] = 1
                }
            }
        }

        // 备份数据中 父分组为当前组或其子分组的数据项
        mFormItemList.itemDataBackUpMap.forEach { mapEntry ->

            val backUpData = mFormItemList.getBackUpData(mapEntry.key) ?: return@forEach

            val parentRid = backUpData.itemBean.designData?.parentId ?: return@forEach

            if (isGroupCheckMap[parentRid] != null && isGroupCheckMap[parentRid] == 1) {
                setMapItemData(hashMap, backUpData.itemBean, backUpData.data, true)
            }
        }

        return hashMap
    }

    /**
     * 重置项及其子项的警告状态
     */
    private suspend fun resetoreItemdataValues(formId: String, desIdentifier: String) {
        // Clears warnings on the item, its direct children and the form header; deeper descendants
        // keep theirs.
        val formSynthesisModel = mFormsMap[formId] ?: return
        val desItemBean = formSynthesisModel.mFormItemMap[desIdentifier] ?: return
        desItemBean.designData?.isWarning = false
        val childItemBeans = formSynthesisModel.mFormItemTree[desIdentifier] ?: return
        for (childItemBean in childItemBeans) {
            childItemBean.designData?.isWarning = false
        }
        for (formData in mFormDataList) {
            if (formData.formId.toString() == formId) {
                formData.isWarning = false
            }
        }
    }

    /**
     * 恢复数据时根据项刷新可用状态
     */
    private suspend fun refreshItemsEnabledByFormItemForRestoreData(formItemBean: FormItemBean?) {
        // Uses the restore callback: items turned off are cleared, and items turned on get their
        // backup or default value.
        mCollectFormRuleExecutor.refreshItemsEnabledByFormItemForRestoreData(formItemBean) { enabled, itemBean ->
            onEnableChangedForRestoreData(enabled, itemBean)
        }
    }

    /**
     * 恢复项的数据和状态
     */
    suspend fun restoreItemDataAndState(formId: String, desIdentifier: String, systemId: String) {
        // Undoes edits on one item or group. The order matters: values are restored first, so the
        // standard checks and the recomputed statuses that follow reflect the restored data before
        // observers are notified.
        restoreItemData(formId, desIdentifier)
        isStandart(formId, systemId)
        refreshGroupBoxItemStatus() // 刷新动态分组项显示禁用状态
        LogUtils.d("mFormItemDataChangeLiveData 1")
        mFormItemDataChangeLiveData.postValue(1)
    }

    /**
     * 恢复项的数据
     */
    private suspend fun restoreItemData(formId: String, desIdentifier: String) {
        // For a group-box that allows dynamic adding, the backup shape is read before the live
        // copies are removed, because clearing also drops the copies' backups. Feeding it back
        // through setBackUpMapData rebuilds the tabs as they were backed up.
        val formSynthesisModel = mFormsMap[formId] ?: return // 确定formSynthesisModel
        val desItemBean = formSynthesisModel.mFormItemMap[desIdentifier] ?: return // 确定desItemBean
        if (desItemBean.designData?.selectedControlType != "group-box") {
            restoreNotGroupItemData(formId, desItemBean)
        } else {
            if (CollectFormUtil.isAllowDynamicAdd(desItemBean)) {
                // 获取备份的数据
                val backUpGroupData = getGroupDataWithCustomGroupByBackUpData(formId, desIdentifier)

                // 清除当前的非默认项
                clearDynamicGroupExtraItemsWithBackUpData(formId, desIdentifier)

                setBackUpMapData(formId, backUpGroupData)

            }

            // Then every child is restored in turn, recursing into nested groups.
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
        // Restores one item from its backup or, without one, from the designer default, and clears
        // its warning. The previous value is captured first, so the executor runs again only if
        // the restore actually changed it.
        val formSynthesisModel = mFormsMap[formId] ?: return // 确定formSynthesisModel
        if (desItemBean.designData?.selectedControlType != "group-box") {
            if (!CollectFormUtil.isItemCanSetData(desItemBean)) {
                return
            }
            desItemBean.designData?.isWarning = false
            val backUpData = formSynthesisModel.getBackUpData(desItemBean.designData!!.identifier)
            val backUpDataValue = backUpData?.data
            val hasBeforeValue = if (desItemBean.dataType == 1) desItemBean.dataWithUnit else desItemBean.data
            if (backUpDataValue == null) {
                // 无备份数据
                CollectFormUtil.setItemData(desItemBean, desItemBean.designAttr?.defaultValue)
            } else {
                CollectFormUtil.setItemData(desItemBean, backUpDataValue)
            }

            if (isDifferData(desItemBean, hasBeforeValue)) {
                LogUtils.d("restoreNotGroupItemData refreshEnableItems")
                updateItemsEnabled(desItemBean)
            }
        }

    }

    // 判断父级是否可用
    fun isParentEnable(formId: String, identifier: String): Boolean {
        // Walks up the parent chain: true only when every ancestor item is enabled and the chain
        // reaches the root, where the form's enabled flag decides. Example: C under B under the
        // root is enabled when B is enabled and the form is enabled. A missing item, or a null
        // parentId before the root, gives false.
        val formSynthesisModel = mFormsMap[formId] ?: return false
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
        if (parentItemBean.designData?.parentId == null) {
            return false
        }
        return isParentEnable(formId, parentItemBean.designData!!.parentId!!) // 递归检查父级
    }

    /**
     * 无备份数据时设置默认值(分组项递归处理子项)
     */
    private suspend fun setDefaultDataIfNoBackUp(desItemBean: FormItemBean) {
        // Skips disabled items unless they use the default rule; default-rule items get their
        // designer default. Items with a backup keep their value, and others take defaultValue
        // unless it is null or an empty string. If that changes completeness, the executor runs
        // again with the item. Groups recurse into their children.
        val formId = desItemBean.designData?.formId ?: return
        val formSynthesisModel = mFormsMap[formId] ?: return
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

            val backUpData = formSynthesisModel.getBackUpData(desItemBean.designData!!.identifier)?.data
            if (backUpData != null) {
                return
            }

            val beforeEnabled = desItemBean.isComplete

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

    /**
     * Merges each record into the backups without clearing old entries, so keys absent from a
     * record keep their previous backup; only dynamic groups have their tabs rebuilt.
     */
    suspend fun updateBackUp(list: List<FCFormItemDatum>) {
        list.forEach {
            setBackUpMapData(it.formId, it.itemDatum)
        }
    }

    /**
     *  同步更新控件备份数据更新到最新
     * ---- 只更新当前层级构件的控件数据, 子级构件递归更新
     */
    fun updateBackUpGroupData(formId: String, groupIdentifier: String) {
        // Copies the live values of a group into the backups. For a dynamic group, backups whose
        // parent is the group are removed first, so deleted copies vanish. Afterwards the current
        // tab list is recorded for later export from backups.
        val formSync = mFormsMap[formId] ?: return
        val groupItem = formSync.mFormItemMap[groupIdentifier] ?: return

        // 当前构件是否允许动态添加, 允许的就要先清除原对应备份分组据动态tab数据
        val isAllowDynamicAdd: Boolean = CollectFormUtil.isAllowDynamicAdd(groupItem)
        if (isAllowDynamicAdd) {
            val it_key = formSync.itemDataBackUpMap.entries.iterator()
            while (it_key.hasNext()) {
                val entry = it_key.next()
                val value: FCBackUpBean? = formSync.getBackUpData(entry.key)
                val parentId: String? = value?.itemBean?.designData?.parentId
                if (parentId == groupIdentifier) {
                    formSync.backUpRemove(entry.key)
                }
            }
        }

        val formItemSubTree: ArrayList<FormItemBean>? = formSync.mFormItemTree[groupIdentifier]
        if (formItemSubTree == null) return // 其下无数据
        formItemSubTree.forEach {
            if (it.designData?.selectedControlType == "group-box") {
                if (it is MultiGroupFormItemBean) {
                    // 这里不能用chindrenTreeList,因为不只是作用于当前更新构件, 子级更新是完全由上被调用的, 以tree子树为准
                    updateBackUpGroupData(formId, it.designData!!.identifier!!)
                }
                return@forEach // 其自身为构件不处理 全在子集构件调用处理
            } else {
                // 不是构件 只处理有值的构件
                if (!CollectFormUtil.isItemCanSetData(it)) return@forEach

                if (it.dataType == 0) {
                    formSync.putBackUpData(it.data, it)
                } else if (it.dataType == 1) {
                    // A unit item without a value loses its backup rather than storing null.
                    if (it.dataWithUnit == null) {
                        formSync.backUpRemove(it.designData!!.identifier!!)
                    } else {
                        formSync.putBackUpData(it.dataWithUnit!!, it)
                    }
                }
            }
        }


        // 动态tab构件备份数据需要额外管理, 记录当前构件下有哪些动态tab项
        if (isAllowDynamicAdd) {
            val dt = getDynamicTabList(formSync.formData.formId.toString(), groupIdentifier)
            formSync.mBackUpDynamicTabs[groupIdentifier] = dt
        }
    }

    /**
     * 获取表单的所有项的数据
     */
    @Deprecated("过时 replace with getFormAllItemDataWithCustomGroup")
    fun getFormAllItemData(formId: String, isIgnoreUnit: Boolean = false): MutableMap<String, Any?>? {
        // Flat map of identifier to value for all settable items; dynamic copies and custom-group
        // members keep their own identifiers instead of the nested shape.
        val dataMap: HashMap<String, Any?> = HashMap<String, Any?>()
        val formSync: FormSynthesisModel = mFormsMap[formId] ?: return dataMap
        formSync.mFormItemList.forEach {
            if (!CollectFormUtil.isItemCanSetData(it)) return@forEach  // 只给有值的构件赋值
            setMapFormData(dataMap, it, isIgnoreUnit)
        }
        return dataMap
    }


    /**
     * 获取表单的所有项的数据
     */
    fun getFormAllItemDataWithCustomGroup(formId: String): MutableMap<String, Any> {
        hashMap.clear() // 使用前先清除
        return getGroupDataWithCustomGroup(formId, "fcrt_item")
    }

    /**
     * !!!!!!!!
     * ! 过时, 这了不含动态复制控件数据, 逻辑不全, 使用 setMapItemData替代
     */
    @Deprecated("过时, 这了不含动态复制控件数据, 逻辑不全, 使用 setMapItemData替代")
    private fun setMapFormData(
        dataMap: HashMap<String, Any?>,
        formItemBean: FormItemBean,
        mIgnoreUnit: Boolean = false
    ) {
        // With mIgnoreUnit only the magnitude of unit values is kept; checkbox text becomes the
        // parsed selection.
        if (formItemBean.dataType == 0) {
            // 普通类型无数字格式(复选框做特殊处理)
            if (formItemBean is CheckBoxFormItemBean) {
                val checkBoxSelectedChild = CheckBoxDataUtil.getResult(formItemBean.data)
                dataMap[formItemBean.designData!!.identifier!!] = checkBoxSelectedChild
            } else {
                dataMap[formItemBean.designData!!.identifier!!] = formItemBean.data
            }
        } else if (formItemBean.dataType == 1) {
            // 需要计单位的数字格式

            if (mIgnoreUnit) {
                dataMap[formItemBean.designData!!.identifier!!] =
                    formItemBean.getDataWithUnit()?.magnitude
            } else {
                dataMap[formItemBean.designData!!.identifier!!] =
                    formItemBean.getDataWithUnit()
            }

        }
    }

    /**
     * Exposes the live map itself, so changes made by the caller affect every method here.
     */
    fun getFormsMap(): ConcurrentHashMap<String, FormSynthesisModel> {
        return mFormsMap
    }

    /**
     * 这个专处理 现在要对表单动态新增一个项,
     * 1. 检查其是否为动态复制构件
     *
     * 还需要处理的项:
     * 1. 规则列表
     */
    private fun addDynamicItems(formId: String, identifier: String): String? {

        // Appends one new tab of copies to a dynamic group and returns its tab. Null comes back
        // when the group is missing, not dynamic, empty, already at dynamicAddMax or yields no
        // copies. Copies go into the flat list right after the group's last child and at the end
        // of its child list, so both orders match.
        val formSync = mFormsMap[formId] ?: return null
        // 对应项是否存在
        val itemBean = formSync.mFormItemMap[identifier] ?: return null
        // 是否属于辅助复制构件
        if (itemBean.designAttr?.allowDynamicAdd != true) return null
        // 动态添加的最大数量
        val max: Int? = itemBean.designAttr?.dynamicAddMax?.toIntOrNull()
        if (max != null && max <= 0) return null

        // 构件下的子项
        val chindrenTreeList = formSync.mFormItemTree[identifier]
        if (chindrenTreeList.isNullOrEmpty()) return null // 其下无数据
        // 构件原始项列表
        val currentGroupSourceItemList: List<FormItemBean> = chindrenTreeList
        // 当前分组现在有几个tab表
        val currentDynamicTabs = getDynamicTabList(currentGroupSourceItemList)
        // Example: dynamicAddMax "2" with tabs [A, B] already present stops here.
        if (max != null && currentDynamicTabs.size >= max) return null // 到达复制限制要求

        // 新动态tab
        val newTab = CollectFormUtil.generateDynamicTab(currentDynamicTabs)
        // 生成新分组tab项
        val newDynamicItemList =
            generateNewDynamicItemList(currentGroupSourceItemList, newTab)

        if (newDynamicItemList.isEmpty()) return null
        // 追加复制项点表位置 = 当前构件树中最后一项在表单列表中位置 + 1
        val insertPosition =
            formSync.mFormItemList.indexOf(chindrenTreeList[chindrenTreeList.size - 1]) + 1
        // 开始合并新分组项列表
        val errorNo = addNewDynamicItemList(
            formId,
            identifier,
            insertPosition,
            chindrenTreeList.size,
            newDynamicItemList
        )
        if (errorNo < 0) {
            return null
        }
        return newTab
    }

    /**
     * 表单综合解析后新项合表
     * @errorNo 0: 合并成功
     * 1 -1:表单不存在
     * 2 -2: treelist中未包含该项
     * 3 -3 : 目标项列表为空或项数不足
     */
    private fun addNewDynamicItemList(
        formId: String,
        parentIdentifier: String,
        insertListIndex: Int,
        treeListIndex: Int,
        newDynamicItemList: List<FormItemBean>
    ): Int {
        // Codes: -1 unknown form, -2 no child list, -3 list empty or shorter than treeListIndex, 0
        // after inserting. Each copy is registered in the map and gets its own rule model and
        // relation before it goes into the child list.
        val formSync = mFormsMap[formId] ?: return -1
        val chindrenTreeList: ArrayList<FormItemBean>? =
            formSync.mFormItemTree[parentIdentifier]
        if (chindrenTreeList == null) return -2
        if (chindrenTreeList.isEmpty() || chindrenTreeList.size < treeListIndex) return -3
        formSync.mFormItemList.addAll(insertListIndex, newDynamicItemList)
        newDynamicItemList.forEach {
            // 项表
            formSync.mFormItemMap[it.designData!!.identifier!!] = it
            // 规则列表
            val itemRule = CollectFormUtil.generateItemRuleModel(it)
            if (itemRule != null) {
                formSync.mItemRuleModelList.add(
                    itemRule
                )
                // 规则关联
                mFormsRuleRelationManager.putRelation(itemRule)
            }
        }
        // 子项
        chindrenTreeList.addAll(treeListIndex, newDynamicItemList)

        return 0
    }

    /**
     * 表单综合解析后新项合表
     * @errorNo 0: 合并成功
     * 1 -1:表单不存在
     * 2 -2: treelist中未包含该项
     */
    private fun addNewDynamicItemLists(
        formId: String,
        parentIdentifier: String,
        insertListIndex: Int,
        treeListIndex: Int,
        newDynamicItemList: List<FormItemBean>
    ): Int {
        // Variant for nested groups: it appends at the end of both lists and skips the size check,
        // since dynamicOptionForm hands it a freshly created empty child list.
        val formSync = mFormsMap[formId] ?: return -1
        val chindrenTreeList: ArrayList<FormItemBean>? =
            formSync.mFormItemTree[parentIdentifier]
        if (chindrenTreeList == null) return -2
        formSync.mFormItemList.addAll(newDynamicItemList)
        newDynamicItemList.forEach {
            // 控件列表
            formSync.mFormItemMap[it.designData!!.identifier!!] = it
            // 规则列表
            CollectFormUtil.generateItemRuleModel(it)?.let { it ->
                formSync.mItemRuleModelList.add(it)
                // 规则关联
                mFormsRuleRelationManager.putRelation(it)
            }
        }
        // 子项
        chindrenTreeList.addAll(newDynamicItemList)

        return 0
    }

    /**
     * 动态删除 移除跟随在父集项目下指定动态tab的项目
     * ---- 一个动态构件下, 一个tab值对映的是一个控件或一组控件
     */
    private fun removeDynamicItemList(formId: String, parentIdentifier: String, dynamicTab: String?) {
        // Removes every item in the flat list with this parent and tab, walking backwards so
        // indexes stay valid during removal. Backups are kept, so isGroupDataNeedSave reports the
        // removal until they are pruned.
        if (TextUtils.isEmpty(dynamicTab)) return
        val formSync = mFormsMap[formId] ?: return
        val chindrenTreeList: ArrayList<FormItemBean>? =
            formSync.mFormItemTree[parentIdentifier]
        if (chindrenTreeList == null) return
        // 从大到小遍历
        for (i in formSync.mFormItemList.size - 1 downTo 0) {
            // 父构件与动态tab均相符的进行删除
            if (formSync.mFormItemList[i].designData?.parentId == parentIdentifier &&
                formSync.mFormItemList[i].designData?.dynamicTab == dynamicTab
            ) {
                // 移除控件
                removeFormItem(
                    formSync.mFormItemList[i],
                    false
                )
            }
        }
    }

    /**
     * 移除一个规则
     */
    private fun removeRuleMode(
        formId: String,
        identifier: String,
        ruleModeList: ArrayList<ItemRuleModel>
    ) {
        // Stops after the first removal, so the loop never continues over the list it just
        // changed.
        for (ruleMode in ruleModeList) {
            if (ruleMode.belongFormId.toString() == formId && ruleMode.identifier == identifier) {
                ruleModeList.remove(ruleMode)
                return
            }
        }
    }

    /**
     * 获得 一个新动态tab组别的构件列表,制作了dynamicInner,
     * identifier均加了tab标识,并分配了新的identifier值, 同时附带默认值的判断等
     */
    private fun generateNewDynamicItemList(
        originList: List<FormItemBean>,
        newTab: String
    ): List<FormItemBean> {
        // Makes fresh copies of the group's template items, those without a dynamicTab. Example:
        // template "dose" with tab T becomes identifier "Tdose" with stOriginalIdentifier "dose"
        // and isDynamicInner set; its data is emptied and then the designer default is applied.
        // Rule identifiers are rewritten so the copy's rules point into the same tab.
        val newDynamicItemList = ArrayList<FormItemBean>()
        LogUtils.d("getNewDynamicItemList newTab:" + newTab)
        originList.forEach {

            // 已带动态tab的项不复制
            if (!TextUtils.isEmpty(it.designData?.dynamicTab)) return@forEach
            val newItem = it.copy()
            // 备份原标识符
            newItem.designData!!.stOriginalIdentifier = newItem.designData!!.identifier
            // 更新标志识符
            newItem.designData!!.identifier = newTab + newItem.designData!!.identifier
            // 动态标签
            newItem.designData!!.dynamicTab = newTab
            // 内部标签
            newItem.designData!!.isDynamicInner = true
            // 可动态增删选项的控件另做处理
            if (newItem.designData!!.selectedControlType == "custom_dynamic_option") {
                newItem.designAttr?.isOpenDynamicAddOption = true
                newItem.designAttr?.isOpenDynamicRemoveOption = true
            }
            if (newItem.dataType == 1) {
                newItem.getDataWithUnit()?.magnitude = ""
            } else {
                newItem.setData("")
            }
            // 设置默认值
            CollectFormUtil.setItemDefaultValue(newItem)

            // 特殊规则处理
            changeDynamicItemRuleIdentifier(newItem)

            newDynamicItemList.add(newItem)
        }

        return newDynamicItemList
    }


    /**
     * 获得 一个新动态tab组别的构件列表,制作了dynamicInner,
     * identifier均加了tab标识,并分配了新的identifier值, 同时附带默认值的判断等
     * 并为其指定了parentId
     */
    private fun generateNewDynamicItemLists(
        originList: List<FormItemBean>,
        newTab: String,
        parentId: String,
    ): List<FormItemBean> {
        // Same as generateNewDynamicItemList but also sets parentId; dynamicOptionForm passes the
        // new group copy as that parent.
        val newDynamicItemList = ArrayList<FormItemBean>()
        LogUtils.d("getNewDynamicItemList newTab:" + newTab)
        originList.forEach {

            // 已带动态tab的项不复制
            if (!TextUtils.isEmpty(it.designData?.dynamicTab)) return@forEach
            val newItem = it.copy()
            // 备份原标识符
            newItem.designData!!.stOriginalIdentifier = newItem.designData!!.identifier
            // 更新标志识符
            newItem.designData!!.identifier = newTab + newItem.designData!!.identifier
            // 动态标签
            newItem.designData!!.dynamicTab = newTab
            // 内部标签
            newItem.designData!!.isDynamicInner = true
            // 可动态增删选项的控件另做处理
            if (newItem.designData!!.selectedControlType == "custom_dynamic_option") {
                newItem.designAttr?.isOpenDynamicAddOption = true
                newItem.designAttr?.isOpenDynamicRemoveOption = true
            }
            // 指定其父集id
            newItem.designData?.parentId = parentId

            if (newItem.dataType == 1) {
                newItem.getDataWithUnit()?.magnitude = ""
            } else {
                newItem.setData("")
            }
            // 设置默认值
            CollectFormUtil.setItemDefaultValue(newItem)

            // 特殊规则处理
            changeDynamicItemRuleIdentifier(newItem)

            newDynamicItemList.add(newItem)
        }

        return newDynamicItemList
    }

    /**
     * 动态添加/删除item放在后面
     * */

    /**
     * 设置动态控件规则中的 belongControlIdentifier 和 dependControlIdentifier
     * */
    private fun changeDynamicItemRuleIdentifier(bean: FormItemBean) {
        // Example with tab T: a rule depending on "route" now depends on "Troute", the sibling
        // copy in the same tab, and a non-null belongControlIdentifier becomes the copy's own
        // identifier.
        bean.designData?.ruleList?.forEach { ruleItem ->
            if (ruleItem.belongControlIdentifier != null) {
                ruleItem.belongControlIdentifier = bean.designData!!.identifier
            }
            if (!TextUtils.isEmpty(ruleItem.dependControlIdentifier)) {
                ruleItem.dependControlIdentifier =
                    bean.designData!!.dynamicTab + ruleItem.dependControlIdentifier
            }
        }
    }

    /**
     * 获取指定控件的所有动态添加tab
     * */
    private fun getDynamicTabList(
        formId: String,
        groupIdentifier: String
    ): List<String> {
        // Empty when the form or group is missing or the group does not allow dynamic adding; the
        // group identifier must be in the item map or the !! throws.
        val dynamicTabList = ArrayList<String>()
        val formModel = mFormsMap[formId] ?: return dynamicTabList
        val itemList = formModel.mFormItemTree[groupIdentifier] ?: return dynamicTabList
        if (CollectFormUtil.isAllowDynamicAdd(formModel.mFormItemMap[groupIdentifier]!!)){
            dynamicTabList.addAll(getDynamicTabList(itemList))
        }
        return dynamicTabList
    }

    private fun getDynamicTabListFormBackUp(
        formId: String,
        groupIdentifier: String
    ): List<String> {
        // Reads the tab list recorded when backups were last stored, which can differ from the
        // live tabs after local adds or removals.
        val dynamicTabList = ArrayList<String>()
        val formModel = mFormsMap[formId] ?: return dynamicTabList
        formModel.mBackUpDynamicTabs[groupIdentifier]?.let{
            dynamicTabList.addAll(it)
        }
        return dynamicTabList
    }

    /**
     * 获取指定控件列表内的所有动态添加tab
     * */
    private fun getDynamicTabList(
        itemList: List<FormItemBean>
    ): List<String> {
        // Distinct tabs in first-seen order. Example: items with tabs [none, A, A, B] give [A, B];
        // this order defines the list positions setMapItemData uses.
        val groupDynamicTabList = ArrayList<String>()
        itemList.forEach {
            if (it.designData?.dynamicTab.isNullOrEmpty().not()) {
                if (groupDynamicTabList.contains(it.designData!!.dynamicTab).not())
                    groupDynamicTabList.add(it.designData!!.dynamicTab!!)
            }
        }
        return groupDynamicTabList
    }

    /**
     * 添加新的动态项，成功返回0，失败返回负数，超出最大数量返回-100
     */
    suspend fun dynamicOptionAdd(itemBean: FormItemBean): Int {
        // Adds a tab right after the given item; the item's formId is read into parentId. Codes:
        // -1 missing form, parent or dynamic group, -100 at dynamicAddMax, -2 no copies, -3 or -5
        // item not in the flat or child list, -4 insert failed, -12 nested build failed, 0 success
        // after an enable refresh.
        val parentId = itemBean.designData?.formId ?: return -1
        val belongParentId = itemBean.designData?.parentId ?: return -1
        val formModel = mFormsMap[parentId] ?: return -1
        val parentBean = formModel.mFormItemMap[belongParentId] ?: return -1
        if (CollectFormUtil.isAllowDynamicAdd(parentBean).not()) {
            return -1
        }
        val dynamicTabMax = parentBean.designAttr?.dynamicAddMax?.toIntOrNull()
        val itemList = formModel.mFormItemTree[belongParentId] ?: return -1
        val groupDynamicTabList = getDynamicTabList(itemList)
        if ((dynamicTabMax != null) && groupDynamicTabList.size >= dynamicTabMax) {
            return -100
        }
        val dynamicTab = CollectFormUtil.generateDynamicTab(groupDynamicTabList)
        val newDynamicItemList = generateNewDynamicItemList(itemList, dynamicTab)
        if (newDynamicItemList.isEmpty()) {
            return -2
        }
        val listIndex = formModel.mFormItemList.indexOf(itemBean)
        if (listIndex < 0) {
            return -3
        }
        val treeListIndex = itemList.indexOf(itemBean)
        if (treeListIndex < 0) {
            return -5
        }
        val addListRet =
            addNewDynamicItemList(parentId, belongParentId, listIndex + 1, treeListIndex + 1,
                newDynamicItemList)
        if (addListRet < 0) {
            return -4
        }
        val addTabFormRet = dynamicOptionForm(itemBean, newDynamicItemList, dynamicTab)
        if (addTabFormRet < 0) {
            return -12
        }
        refreshEnableItems()
        return 0
    }

    /**
     * 为新动态项中的group-box控件递归生成子项，表单不存在返回-1，否则返回0
     */
    suspend fun dynamicOptionForm(
        itemBean: FormItemBean,
        newDynamicItemList: List<FormItemBean>,
        newTab: String
    ): Int {
        // For each copied group-box, clones the children of its source group (found by
        // stOriginalIdentifier) and gives them the copy as parent and a new empty child list. It
        // recurses so deeper groups are cloned too. Nested copies are appended to the end of the
        // flat list rather than placed next to their parent.
        val formId = itemBean.designData?.formId ?: return -1
        val formModel = mFormsMap[formId] ?: return -1
        newDynamicItemList.forEach { item ->
            if (item.designData!!.selectedControlType == "group-box"
                && !item.designData!!.identifier.isNullOrEmpty()) {
                val itemList = formModel.mFormItemTree[item.designData!!.stOriginalIdentifier]
                if (itemList != null) {
                    val newList = generateNewDynamicItemLists(
                        itemList,
                        newTab,
                        item.designData!!.identifier!!
                    )
                    if (newList.isNotEmpty()) {
                        // 将新列表添加到树形结构中
                        formModel.mFormItemTree[newList[0].designData!!.parentId!!] = ArrayList<FormItemBean>()
                        val addListRet =
                            addNewDynamicItemLists(newList[0].designData?.formId!!,
                                newList[0].designData?.parentId!!,
                                0, 0,
                                newList)
                        if (addListRet == 0) {
                            dynamicOptionForm(itemBean, newList, newTab)
                        }
                    }
                }
            }
        }
        return 0
    }

    /**
     * 删除指定的动态项控件以及子项
     */
    suspend fun dynamicOptionRemove(
        itemBean: FormItemBean
    ) {
        // Removes every item of the given item's tab under its parent, then refreshes enable
        // states; nothing happens when the parent group is not dynamic or the item has no tab.
        val parentId = itemBean.designData?.formId ?: return
        val belongParentId =itemBean.designData?.parentId ?: return
        val formModel = mFormsMap[parentId] ?: return
        val parentBean = formModel.mFormItemMap[belongParentId] ?: return
        if (CollectFormUtil.isAllowDynamicAdd(parentBean).not()) {
            return
        }
        removeDynamicItemList(parentId, belongParentId, itemBean.designData?.dynamicTab)
        refreshEnableItems()
    }

    /**
     *  判断该据是否是回显，true是回显，false是只是字段是一样的
     */
    fun isOverwriteData(formId: String, mapData: Map<String, Any?>?): Boolean {
        // True when the incoming map touches data already present: a dynamic group that has tabs,
        // or a settable item that is complete. Keys without an item are ignored; a null map or an
        // unknown form gives false.
        if (mapData == null) return false
        val formModel = mFormsMap[formId] ?: return false
        mapData.forEach { (key, _) ->
            val itemBean = formModel.mFormItemMap[key] ?: return@forEach
            if (CollectFormUtil.isAllowDynamicAdd(itemBean)) {
                if (getDynamicTabList(formId, itemBean.designData!!.identifier!!)
                        .isNotEmpty()
                ) {
                    return true
                }
            }
            if (CollectFormUtil.isItemCanSetData(itemBean)
                && itemBean.isComplete
            ) {
                return true
            }
        }
        return false
    }

    fun getFormsRuleRelationManager(): FormsRuleRelationManager {
        return mFormsRuleRelationManager
    }
}
