package com.dormera.lib_form_collect.core.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_form_collect.core.rule.CollectFormRuleExecutor
import com.dormera.lib_form_collect.model.CollectFormControlModel
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.model.ItemRuleModel
import com.dormera.lib_scoring_tool.core.model.FormData
import com.dormera.lib_scoring_tool.core.model.FormDesignData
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

class FormItemsManager {
    private val mFormDataList = ArrayList<FormData>()
    private val mFormsMap = ConcurrentHashMap<String, FormSynthesisModel>()
    private val mCollectFormRuleExecutor = CollectFormRuleExecutor(this)
    private val mFormDataRuleModelList = arrayListOf<ItemRuleModel>()
    private val mFormItemDataChangeLiveData = MutableLiveData<Int>()
    private val mFormsRuleRelationManager = FormsRuleRelationManager()
    private val mFileUploadFormDataList = ArrayList<FormDesignData>()
    private var mRemoveFormDataParentId = ""
    private var isInit = false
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
        // Collection exists only to drive the side effects of generateSingleForm. The emitted form
        // ids are discarded.
        flow.collect(generateDataCollector())
        LogUtils.d("generateData flow end")
        if (mFormDataList.size > 1) {
            mFormDataList.sortWith(generateDataComparator())
        }
        // Rule relations are built only after every form has been collected, so relations can
        // reach forms that arrived later.
        initRuleModelManager()
        refreshEnableItems()
        // Set last, so waitInit reports true only once sorting, rule relations and enabled items
        // are all done.
        isInit = true

    }

    private fun generateDataStart(): suspend FlowCollector<Int>.() -> Unit = {

    }

    private fun generateDataCompletion(): suspend FlowCollector<Int>.(cause: Throwable?) -> Unit = {
    }

    private fun generateDataCollector(): suspend (value: Int) -> Unit = {

    }

    /**
     * Orders forms by ascending sort, with a null form counted as 0. For example, sorts 3, null
     * and 1 come out as null, 1, 3. Equal sorts keep their collected order.
     */
    private fun generateDataComparator(): Comparator<in FormData> = Comparator { o1, o2 ->
        var sort1 = if (o1 != null) {
            o1.sort
        } else {
            0
        }
        var sort2 = if (o2 != null) {
            o2.sort
        } else {
            0
        }
        if (sort1 < sort2) {
            -1
        } else if (sort1 == sort2) {
            0
        } else {
            1
        }
    }

    fun getHashMap(): HashMap<String, Any?> {
        return hashMap
    }

    private suspend fun generateSingleForm(collectFormControlModel: CollectFormControlModel): Flow<Int> {
        return flow {
            synchronized(mFormDataList) {
                mFormDataList.add(collectFormControlModel.formData)
            }
            LogUtils.d("generateData formId:" + collectFormControlModel.formData.formId + " collectFormControlModelformDesignDataList" + collectFormControlModel.formDesignDataList)
            // Only the form with exactly this name is checked. Each "dv-multimedia" control is
            // moved into the upload list and disables the whole form.
            if (collectFormControlModel.formData.formName == "文件上传") {
                for (formDesignData in collectFormControlModel.formDesignDataList) {
                    if (formDesignData.selectedControlType.equals("dv-multimedia")) {
                        mFileUploadFormDataList.add(formDesignData)
                        collectFormControlModel.formData.isEnabled = false
                    }
                }
            }
            var formSynthesisModel = FormSynthesisModel(
                collectFormControlModel.formData,
                collectFormControlModel.formDesignDataList
            )
            // Keyed by formId as a string. Every lookup by formId must use toString() too.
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

    private fun initRuleModelManager() {
        // Form-level rule models are registered first, then each form's item rule models.
        mFormsRuleRelationManager.putRelation(mFormDataRuleModelList)
        for (formSynthesisModelEntry in mFormsMap) {
            var ruleModelList = formSynthesisModelEntry.value.mItemRuleModelList
            mFormsRuleRelationManager.putRelation(ruleModelList)
        }
    }

    private fun setBackUpMapData(formId: String, dataMap: Map<String, Any?>) {
        var formSynthesisModel = mFormsMap.get(formId) ?: return
        // An empty map leaves isRequestData unchanged.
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
                // A non-map value under a custom group key is ignored. Null items inside the map
                // are skipped.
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
                // "group-box" items hold dynamic group data and take a separate path.
                if (selectedControlType == "group-box") {
                    setBackUpDynamicGroupData(formSynthesisModel, dataEntry.key, dataEntry.value)
                } else {
                    var customGroup: String? =
                        formSynthesisModel?.mFormItemMap?.get(dataEntry.key)?.designData?.customGroup
                    // Items that belong to a customGroup are skipped here, and so are null values.
                    // Only ungrouped items with data are applied.
                    if (customGroup.isNullOrEmpty() && dataEntry.value != null) {
                        setItemDataWithBackUp(formSynthesisModel, dataEntry.key, dataEntry.value!!)
                    }
                }
            }
        }
    }

    /**
     * Uses the first form with a matching id. Returns false when no form matches.
     */
    fun isFormsItemData(formId: String): Boolean {
        for (formData in mFormDataList) {
            if (formData.formId.toString() == formId) {
                return formData.isRequestData
            }
        }
        return false
    }

    private fun setMapDataWithoutBackUp(
        formId: String,
        dataMap: Map<String, Any?>
    ): HashMap<String, Any?> {
        var retMap = HashMap<String, Any?>()
        // An unknown formId yields an empty map. Items whose formatting returns null are left out.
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
                    // The group's entries are flattened into the result by their own keys. A null
                    // result skips the whole group.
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
     * getHashMap hands out this same instance.
     */
    private val hashMap: HashMap<String, Any?> = hashMapOf()

    // Polls every 50 ms for at most 10 s until initialisation has finished
    private suspend fun waitInit(): Boolean {
        LogUtils.d("waitInit start isInit:" + isInit)
        var waitTime = 0L
        var sleep = 50L
        // Sleeps at most 200 times. The final flag is returned, so false means the deadline passed
        // first.
        while (!isInit && waitTime < 10000L) {
            delay(sleep)
            waitTime += sleep
        }
        LogUtils.d("waitInit end isInit:" + isInit)
        return isInit
    }

}
