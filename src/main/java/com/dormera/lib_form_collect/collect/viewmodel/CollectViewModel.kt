/*
 * Shared view-model layer for form collection that hands form designs, item data, backups,
 * validation and enable rules to a CollectFormHelper built on the same FormRepository, and reports
 * results through LiveData. Form designs load first, either from the formIds list or from a form
 * group whose ids replace that list. Item data then loads per form through getFormDataDtails and
 * is written back with setItemsDataWithCustomGroup. The view-model also keeps the current form
 * group, the editable flag and the current fragment's form and parent id, which the save checks
 * read. It also deletes and uploads files, fetches the session token and downloads a font file
 * behind a busy flag.
 */
package com.dormera.lib_form_collect.collect.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_form_collect.constant.CollectFormIdConstant
import com.dormera.lib_form_collect.core.helper.CollectFormHelper
import com.dormera.lib_form_collect.model.CommonUiState
import com.dormera.lib_form_collect.model.FCFileUploadResultBean
import com.dormera.lib_form_collect.model.FCFormItemDatum
import com.dormera.lib_form_collect.model.FCResultBean
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.model.FragmentFormItemInfo
import com.dormera.lib_form_collect.model.GetFormRequestData
import com.dormera.lib_form_collect.repository.FormRepository
import com.dormera.lib_scoring_tool.core.model.FormData
import com.dormera.lib_scoring_tool.core.model.FormDesignData
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.network.DossierTokenEntity
import com.dormera.lib_scoring_tool.network.download.DowloadStatus
import com.dormera.lib_scoring_tool.util.STFileUtil

import java.text.ParseException
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * formIds is a mutable list held by reference, so when loadFormsDesignByFormGroup replaces its
 * contents in place, the caller that passed it in sees the new ids too.
 */
open class CollectViewModel(
    val formIds: ArrayList<String>,
    protected val formRepository: FormRepository
) : ViewModel() {
    /**
     * Last form group used; it is the default argument of loadFormsDesignByFormGroup, so a call
     * with no argument reloads this group, and it stays empty until set.
     */
    protected var mFormGroup = ""

    // 加载表单数据是UiState
    protected val _loadFormsDesignUiState = MutableLiveData<CommonUiState>()
    /**
     * The helper writes progress into the mutable state during loadFormsDesign;
     * loadFormsDesignByFormGroup also sets Error on it directly when the group's ids cannot be
     * resolved.
     */
    val loadFormsDesignUiState: LiveData<CommonUiState> = _loadFormsDesignUiState

    // 监听表单编辑状态
    protected val _ItemEditableState = MutableLiveData<Boolean>(true)
    /**
     * Exposed as MutableLiveData, so observers can write it as well; it starts as true, which
     * getEditable relies on when it unwraps the value.
     */
    val itemEditableState: MutableLiveData<Boolean> = _ItemEditableState

    /**
     * Holds all loaded form state; being a protected var lets subclasses swap in another helper,
     * and every delegate below then uses that instance.
     */
    protected var mCollectFormHelper = CollectFormHelper(formRepository)

    // 获取表单数据通用UiState Data
    private val _loadFormsData = MutableLiveData<FCResultBean<HashMap<String, Any>>>()
    /**
     * Only loadFileUploadFormData posts here, and it posts the whole result, failures included.
     */
    val mloadFormsData = _loadFormsData

    // 删除文件
    protected val _deleteFileState = MutableLiveData<Int>()

    /**
     * Receives every value the repository's delete flow emits, converted with toInt.
     */
    val deleteFileState: LiveData<Int> = _deleteFileState

    // 上传文件
    protected val _uploadFileState = MutableLiveData<Boolean>()

    /**
     * Set to true once uploadFiles returns, whatever the individual upload results contain.
     */
    val uploadFileState: LiveData<Boolean> = _uploadFileState

    // 字体文件下载
    val DOWNLOAD_FILE_STATE_NOT = -1
    /**
     * Values posted to downloadSansRegularState: -1 after an error, 0 while downloading, 1 after
     * success.
     */
    val DOWNLOAD_FILE_STATE_LOADING = 0
    val DOWNLOAD_FILE_STATE_SUCCESS = 1

    /**
     * Keeps a second startDownloadSansRegular call from starting another download; it is cleared
     * only when a success or error status arrives.
     */
    private var isSansRegularDownLoading = false

    private var mIsSkipFormList = false

    private val mDownloadSansRegularState = MutableLiveData<Int>()
    /**
     * Carries the font download states above; LOADING is posted before the download flow is
     * collected.
     */
    val downloadSansRegularState: LiveData<Int> = mDownloadSansRegularState

    protected val _loadSessionId = MutableLiveData<DossierTokenEntity>()
    /**
     * Posted by getToken with the same entity it returns.
     */
    val loadSessionid: LiveData<DossierTokenEntity> = _loadSessionId

    // feag fragmentFormGroup ViewModel 数据传递
    private val _curFragmentParentIdLiveData = MutableLiveData<FragmentFormItemInfo>()
    /**
     * Form id and parent id of the fragment currently shown; isCurFragmentDataNeedSave and
     * removeItemDataBackUpMap read it and return false while it is still null.
     */
    val curFragmentParentIdLiveData: LiveData<FragmentFormItemInfo>
        get() = _curFragmentParentIdLiveData

    /**
     * Uses setValue, so this must be called on the main thread, and readers see the new value at
     * once.
     */
    fun setCurFragmentParentId(info: FragmentFormItemInfo) {
        _curFragmentParentIdLiveData.value = info
    }

    /**
     * 当条目数据发生变化时调用
     * @param itemBean FormItemBean
     * @return Boolean
     */
    suspend fun onItemDataChange(itemBean: FormItemBean): Boolean {
        // Result and side effects come entirely from the helper; callers pass the edited item
        // after its value changes.
        return mCollectFormHelper.onItemDataChange(itemBean)
    }

    /**
     * 刷新所有表单条目状态
     */
    suspend fun refreshEnableItems() {
        mCollectFormHelper.refreshEnableItems()
    }

    /**
     * 刷新所有表单条目状态
     */
    suspend fun refreshEnableItems(formId: String) {
        mCollectFormHelper.refreshEnableItems(formId)
    }

    /**
     * 加载多个用于显示的表单数据
     * @return Int
     */
    suspend fun loadFormsDesign(): Int {
        // 加载表单数据
        return mCollectFormHelper.loadFormsDesign(formIds, formIds, _loadFormsDesignUiState)
    }

    /**
     * 根据FormGroup加载多个用于显示的表单数据
     * @return Int
     */
    open suspend fun loadFormsDesignByFormGroup(formGroup: String = mFormGroup): Int {
        // 加载表单数据
        mFormGroup = formGroup
        // Resolves the group's form ids; a negative ret is treated as failure and returned
        // unchanged as the result code.
        val checkResultBean = mCollectFormHelper.getFormIds(formGroup)
        if (checkResultBean.ret < 0) {
            // Error state is set directly with setValue here, so this path expects the main
            // thread.
            _loadFormsDesignUiState.value = CommonUiState.Error(checkResultBean.ret, "加载表单失败")
            return checkResultBean.ret
        }
        // On success data is unwrapped with !!, so the helper must return a non-null list whenever
        // ret is non-negative; the shared list is cleared and refilled in place.
        formIds.clear()
        formIds.addAll(checkResultBean.data!!)
        // Only the ret of the update check is logged; its data, or the full id list when data is
        // null, goes to loadFormsDesign as the second list.
        val checkFormUpdateResult = mCollectFormHelper.checkFormUpdate(formIds)
        LogUtils.d("checkFormUpdateResult ${checkFormUpdateResult.ret}")
        return mCollectFormHelper.loadFormsDesign(
            formIds,
            checkFormUpdateResult.data ?: formIds,
            _loadFormsDesignUiState
        )
    }

    /**
     * 判断是否需要加载数据
     * @return Boolean true需要加载 false不需要加载
     */
    fun isFormsItemData(formId: String): Boolean {
        return mCollectFormHelper.isFormsItemData(formId)
    }

    suspend fun deleteFile(username: String, sessionId: String, fileName: String) {
        // The file name itself is the body, sent as a plain string marked application/json.
        val requestBody =
            fileName.toRequestBody("application/json".toMediaType())
        formRepository.deleteFile(username, sessionId, requestBody)
            .collect {
                _deleteFileState.postValue(it.toInt())
            }
    }

    suspend fun checkLoadTwoFormsData(
        data1: GetFormRequestData,
        data2: GetFormRequestData,
        projectId: String
    ) {
        // When isFormsItemData returns false for the in-hospital stroke form id, both forms load
        // concurrently; otherwise only data2 is loaded.
        if (!isFormsItemData(CollectFormIdConstant.FORM_ID_STROKE_IN_HOSPITALE.toString())) {
            loadFormsTwoItemData(data1, data2, projectId)
        } else {
            loadFormsItemData(data2, projectId)
        }
    }

    /**
     * 加载表单所有条目数据
     * @param data ArrayList<GetFormRequestData>
     */
    suspend fun loadFormAllItemData(data: ArrayList<GetFormRequestData>, projectId: String): Int {
        LogUtils.d("getLoadFormAllItemData formIds $data")
        // flatMapMerge collects each request's flow concurrently instead of one after another; the
        // empty collect only waits until all have finished.
        data
            .asFlow()
            .flatMapMerge { requestData ->
                // 异步开始请求
                getRequestData(requestData, projectId)
            }
            .collect {
            }
        // Always 0, because failed requests emit nothing and no per-form result is looked at.
        return 0
    }

    /**
     * Cold flow: nothing is requested until it is collected, as loadFormAllItemData does.
     */
    fun getRequestData(data: GetFormRequestData, projectId: String): Flow<Int> = flow {
        // 异步开始请求
        val resultBean = mCollectFormHelper.getFormDataDtails(data)
        // Any non-zero ret ends the flow without emitting, so a failed form produces no event at
        // all.
        if (resultBean.ret != 0) {
            return@flow
        }
        if (resultBean.ret == 0) {
            resultBean.data?.let {
                // The response data is wrapped in a one-entry map keyed by the request's formId so
                // it goes through the same multi-form writer as the other loaders.
                setItemsDataWithCustomGroupNew(
                    HashMap<String, Any>().apply {
                        put(data.formId, it)
                    }, projectId
                )
            }
        }
        //最后发送一个事件通知
        emit(1)
    }

    /**
     * Token获取
     * @return DossierTokenEntity 回调的session
     */
    suspend fun getToken(username: String): DossierTokenEntity =
        viewModelScope.async {
            // Runs as a child of viewModelScope rather than the caller's scope and is awaited; the
            // token is then posted to loadSessionid and returned.
            return@async mCollectFormHelper.getToken(username)
        }
            .await()
            .apply {
                _loadSessionId.postValue(this)
            }

    /**
     * 上传文件
     */
    suspend fun uploadFiles(
        username: String,
        sessionId: String,
        files: List<MultipartBody.Part>
    ): List<FCFileUploadResultBean> =
        viewModelScope.async {
            // Same pattern as getToken: runs in viewModelScope, is awaited, then uploadFileState
            // is set to true.
            mCollectFormHelper.uploadFiles(username, sessionId, files)
        }
            .await()
            .apply {
                _uploadFileState.postValue(true)
            }

    suspend fun startDownloadSansRegular() {

        // Check-then-set busy flag: while one download is in progress, later calls return at once
        // without posting any state.
        if (isSansRegularDownLoading) {
            return
        }
        isSansRegularDownLoading = true
        val fontFilePath = STFileUtil.generateFontFilePath("SourceHanSansSC-Regular.otf")
        LogUtils.d("startDownloadSansRegular fontFilePath:$fontFilePath")
        mDownloadSansRegularState.postValue(DOWNLOAD_FILE_STATE_LOADING)
        // Fixed remote path, saved to the local font path; progress events are ignored and only
        // success or error change the posted state.
        formRepository.downloadFile("FileOut/SourceHanSansSC-Regular.otf", fontFilePath).collect { status ->
            when (status) {
                is DowloadStatus.DowloadProcess -> {
                }

                is DowloadStatus.DowloadSuccess -> {
                    LogUtils.d("DownloadRepository DowloadSuccess uri:${status.uri}")
                    mDownloadSansRegularState.postValue(DOWNLOAD_FILE_STATE_SUCCESS)
                    // Cleared on success as well, so a later call downloads the file again.
                    isSansRegularDownLoading = false
                }

                is DowloadStatus.DowloadErron -> {
                    LogUtils.e("DownloadRepository DowloadErron")
                    mDownloadSansRegularState.postValue(
                        DOWNLOAD_FILE_STATE_NOT
                    )
                    // 异常或者失败之后 重置状态，可以重新下载
                    isSansRegularDownLoading = false

                }
            }
        }

    }

    /**
     * 同时加载两个表单的条目数据
     * @param formData GetFormRequestData
     * @param formData1 GetFormRequestData
     */
    private suspend fun loadFormsTwoItemData(
        formData: GetFormRequestData,
        formData1: GetFormRequestData,
        projectId: String
    ): Int {
        // Both detail requests start as children of one async block and run concurrently; both are
        // awaited before either result is checked.
        return viewModelScope.async {
            val deferred =
                async {
                    mCollectFormHelper.getFormDataDtails(formData)
                }
            val deferred1 =
                async {
                    mCollectFormHelper.getFormDataDtails(formData1)
                }
            val result = deferred.await()
            val result1 = deferred1.await()

            // The first form's failure wins: with the first ret at 0 and the second at -3 the code
            // is -2, and with both negative it is -1. Positive ret values count as success here.
            val resultBean =
                if (result.ret < 0) {
                    -1 // "表单1数据加载失败"
                } else if (result1.ret < 0) {
                    -2 // "表单2数据加载失败"
                } else {
                    0// 两个表单数据请求成功
                }

            // On any failure nothing is stored, even if the other form loaded.
            if (resultBean != 0) {
                return@async resultBean
            }
            // Forms whose data is null are left out of the map, so only forms that returned data
            // are written.
            setItemsDataWithCustomGroupNew(
                HashMap<String, Any>().apply {
                    result?.data?.let {
                        put(formData.formId, it)
                    }
                    result1?.data?.let {
                        put(formData1.formId, it)
                    }
                }, projectId
            )
            return@async resultBean
        }.await()
    }

// 任意表单
    /**
     * 加载表单某个条目数据
     * @param data GetFormRequestData
     */
    suspend fun loadFormsItemData(data: GetFormRequestData, projectId: String): Int {
        return viewModelScope.async {
            // ret is not checked; only the presence of data decides the result, 0 when data was
            // stored and -1 when data is null.
            val result = mCollectFormHelper.getFormDataDtails(data)
            return@async result.data?.let {
                setItemsDataWithCustomGroupNew(
                    HashMap<String, Map<String, Any>>().apply {
                        put(data.formId, it)
                    }, projectId
                )
                0
            } ?: -1
        }
            .await()
    }

    /**
     * 加载表单某个条目数据
     * @param data GetFormRequestData
     */
    suspend fun loadFileUploadFormData(data: GetFormRequestData, projectId: String): Int {
        return viewModelScope.async {
            val result = mCollectFormHelper.getFormDataDtails(data)
            // The raw result is posted before any check, so observers also see failed responses.
            _loadFormsData.postValue(result)
            return@async result.data?.let {
                setItemsDataWithCustomGroupNew(
                    HashMap<String, Map<String, Any>>().apply {
                        put(data.formId, it)
                    }, projectId
                )
                0
            } ?: -1
        }
            .await()
    }

    /**
     * 检查所有表单是否符合标准。符合标准修改标准标记。不符合 只修改小于1表达式内容
     */
    suspend fun checkAllFormsStandard(projectId: String) {
        mCollectFormHelper.checkAllFormsStandard(projectId)
    }

    /**
     * The following members pass straight through to the helper and return whatever it holds for
     * the given form.
     */
    fun getFormData(formId: String) = mCollectFormHelper.getFormData(formId)

    fun getEnableForms() = mCollectFormHelper.getEnableForms()

    fun getEnableFormItems(formId: String, parentId: String) =
        mCollectFormHelper.getEnableItems(formId, parentId)

    fun getFormItem(formId: String, identifier: String) =
        mCollectFormHelper.getItem(formId, identifier)

    /**
     * Read from the helper on each access, so it always reflects the helper instance currently in
     * mCollectFormHelper.
     */
    val formDataAll: ConcurrentHashMap<String, FormSynthesisModel>
        get() = mCollectFormHelper.getFormDataAll()

    val formItemDataChangeLiveData: LiveData<Int>
        get() = mCollectFormHelper.getFormItemDataChangeLiveData()

    /**
     * 获取所有需要上传文件的表单
     */
    fun getFileUploadFormDataList(): List<FormDesignData> {
        return mCollectFormHelper.getFileUploadFormDataList()
    }

    /**
     * 判断所有必填项是否都已填写，填写是true
     * @return Boolean
     */
    fun isUnDataAllRequiredFilled() = mCollectFormHelper.isUnDataAllRequiredFilled()

    /**
     * 判断是否所有必填项都已填写，填写是true
     * @return Boolean
     */
    fun isAllRequiredFilled() = mCollectFormHelper.isAllRequiredFilled()

    /**
     * 设置是否可编辑
     * @param isEditable Boolean
     */
    fun setEditable(isEditable: Boolean) {
        // postValue lets any thread call this, but the change is applied later on the main thread,
        // so getEditable called right after may still return the old value.
        _ItemEditableState.postValue(isEditable)
    }

    /**
     * 是否可编辑
     * @return Boolean
     */
    fun getEditable(): Boolean {
        // Non-null because the LiveData starts as true and only Boolean values are posted.
        return _ItemEditableState.value!!
    }


    /**
     * 设置是否跳过FormList
     * @param isSkip Boolean
     */
    fun setIsSkipFormList(isSkip: Boolean) {
        mIsSkipFormList = isSkip
    }

    /**
     * 是否跳过FormList
     * @return Boolean
     */
    fun isSkipFormList(): Boolean {
        return mIsSkipFormList
    }

    /**
     * 是否需要保存分组数据
     *
     * @param formId String
     * @param groupIdentifier String 分组参数
     * @return Boolean
     */
    fun isGroupDataNeedSave(formId: String, groupIdentifier: String) =
        mCollectFormHelper.isGroupDataNeedSave(formId, groupIdentifier)

    /**
     * 判断当前表单数据（condition 绑定的条件所属的表单数据）
     * 是否需要保存是否需要保存分组数据
     *
     * @return Boolean
     */
    open fun isCurFragmentDataNeedSave(): Boolean {
        // False until setCurFragmentParentId has been called.
        val curFragmentParentIdInfo = curFragmentParentIdLiveData.value ?: return false
        return isGroupDataNeedSave(curFragmentParentIdInfo.formId, curFragmentParentIdInfo.parentId)
    }

    /**
     * 通过表单删除备份列表
     * @return Boolean
     */
    fun removeItemDataBackUpMap(): Boolean {
        // Backups are removed for the whole form of the current fragment, not only its parent
        // group.
        val curFragmentParentIdInfo = curFragmentParentIdLiveData.value ?: return false
        return mCollectFormHelper.removeItemDataBackUpMap(curFragmentParentIdInfo.formId)
    }

    /**
     * 恢复分组数据
     *
     * @param formId String
     * @param groupIdentifier String
     * @return Int
     */
    suspend fun restoreGroupData(formId: String, groupIdentifier: String, systemId: String) =
        mCollectFormHelper.restoreGroupData(formId, groupIdentifier, systemId)

    /**
     * 更新备份formId的所有分组数据
     *
     * @param formId String
     * @param groupIdentifier String
     */
    fun updateBackUpGroupData(formId: String, groupIdentifier: String) {
        mCollectFormHelper.updateBackUpGroupData(formId, groupIdentifier)
    }

    /**
     * 更新备份
     *
     */
    suspend fun updateBackUp(list: List<FCFormItemDatum>) = mCollectFormHelper.updateBackUp(list)

    /**
     * 获取表单所有条目数据 (分组)
     *
     * @param formId String
     * @return Map<String, Any>
     */
    fun getFormAllItemDataWithCustomGroup(formId: String) =
        mCollectFormHelper.getFormAllItemDataWithCustomGroup(formId)

    /**
     * 获取表单所有条目数据
     * @param formId String
     * @param isIgnoreUnit Boolean 是否忽略单位 默认false
     * @return Map<String, Any>
     */
    @Deprecated(
        message = "过时",
        replaceWith = ReplaceWith("mCollectFormHelper.使用getFormAllItemDataWithCustomGroup替代(formId)")
    )
    /**
     * Kept for existing callers; the replacement named in the annotation is
     * getFormAllItemDataWithCustomGroup.
     */
    fun getFormAllItemData(formId: String, isIgnoreUnit: Boolean = false) =
        mCollectFormHelper.getFormAllItemData(formId, isIgnoreUnit)



    /**
     * 设置指定表单条目数据
     * @param formId String
     * @param dataMap Map<String, Any> 条目数据
     */
    suspend fun setItemsDataWithCustomGroup(
        formId: String,
        dataMap: Map<String, Any>,
        projectId: String
    ) =
        mCollectFormHelper.setItemsDataWithCustomGroup(formId, dataMap, projectId)

    suspend fun setFormsDataStatus(dataMap: Map<String, Any>) =
        mCollectFormHelper.setFormsStatusWithCustomGroup(dataMap)

    /**  保存但是不更新备份数据，形状双肺按钮使用
     * 设置指定表单条目数据
     * @param formId String
     * @param dataMap Map<String, Any> 条目数据
     */
    suspend fun setItemsDataWithCustomGroupNoBackUp(formId: String, dataMap: Map<String, Any>) =
        mCollectFormHelper.setItemsDataWithCustomGroupNoBackUp(formId, dataMap)

    /**
     * 设置表单条目数据
     * @param dataMap Map<String, Map<String, Any>>? 表单和条目数据的集合
     */
    suspend fun setItemsDataWithCustomGroup(
        dataMap: HashMap<String, Map<String, Any>>?,
        projectId: String
    ) {
        // A null map is ignored; forms are written one after another in the map's iteration order,
        // each with the same projectId.
        dataMap ?: return
        for ((formId, map) in dataMap) {
            setItemsDataWithCustomGroup(formId, map, projectId)
        }
    }

    suspend fun setItemsDataWithCustomGroupNew(
        dataMap: Map<String, Any>?,
        projectId: String
    ) {
        // Accepts values typed as Any, so the loaders can pass responses without converting them
        // first.
        dataMap ?: return
        for ((formId, map) in dataMap) {
            // Unchecked cast: every value must be a Map, or a ClassCastException is thrown; its
            // key and value types are not checked at runtime.
            setItemsDataWithCustomGroup(formId, map as Map<String, Any>, projectId)
        }
    }

    /**
     * 获取分组条目数据
     * @param formId String
     * @param groupIdentifier String
     * @return HashMap<String, Any>
     */
    fun getGroupDataWithCustomGroup(
        formId: String,
        groupIdentifier: String
    ): HashMap<String, Any> {
        return mCollectFormHelper.getGroupDataWithCustomGroup(formId, groupIdentifier)
    }

    /**
     * 取得获取差异的备份
     * @return List<FCFormItemDatum>?
     */
    fun getDifferBackUpDataWithCustomGroup() =
        mCollectFormHelper.getDifferBackUpDataWithCustomGroup()

    /**
     * Formid是否是溶栓前(FormID非静态)
     * @param formId String
     * @return Boolean
     */
    fun isThrombolyticCation(formId: String): Boolean {
        return mCollectFormHelper.isThrombolyticCation(formId)

    }

    /**
     * 判断分组备份和分组数据差异
     * @param formId String
     * @param groupIdentifier String
     * @param systemId String
     * @return Boolean
     */
    suspend fun getDifferIsStandart(
        formId: String,
        groupIdentifier: String,
        systemId: String
    ): Boolean {
        return mCollectFormHelper.getDifferIsStandart(formId, groupIdentifier, systemId)
    }

    /**
     * 符合标准 保存成功 不符合标准保存失败
     * @param formId String
     * @param identifier FormItemBean
     * @param systemId String
     * @return Boolean
     */
    @Throws(ParseException::class)
    fun getDifferIsStandart1(formId: String, identifier: FormItemBean, systemId: String): Boolean {
        return mCollectFormHelper.getDifferIsStandart1(formId, identifier, systemId)
    }

    /**
     * 是否忽略FormEnable事件
     * @param enable Boolean
     */
    fun setIsIgnoredFormEnable(enable: Boolean) {
        // Only forwards the flag; whether later enable events are ignored depends on the helper.
        mCollectFormHelper.setIsIgnoredFormEnable(enable)
    }
    /**
     * 选项多选切换。切换选中表单Enable数据，切换成功修改公式标准
     */
    suspend fun dynamicOptionAdd(itemBean: FormItemBean) {
        mCollectFormHelper.dynamicOptionAdd(itemBean)
    }
    /**
     * 选项多选切换。切换选中表单Enable数据，切换成功修改公式标准
     */
    suspend fun dynamicOptionRemove(itemBean: FormItemBean) {
        mCollectFormHelper.dynamicOptionRemove(itemBean)
    }

    /**
     * 判断是否有需要更新的数据(用于判断是否走网络请求)
     * @param formId String
     * @param mapData Map<String, Any>?
     * @return Boolean 需要更新返回值 true
     */
    fun isOverwriteData(formId: String, mapData: Map<String, Any>?) =
        mCollectFormHelper.isOverwriteData(formId, mapData)

    /**
     * Returns the group last stored by loadFormsDesignByFormGroup or setFormGroup.
     */
    fun getFormGroup(): String {
        return mFormGroup
    }

    /**
     * Changes only the default group for the next loadFormsDesignByFormGroup call; nothing is
     * reloaded here.
     */
    fun setFormGroup(formGroup: String) {
        mFormGroup = formGroup
    }


}
