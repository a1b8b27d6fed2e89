/*
 * Drives the collect screen for one stroke bedside entity. It loads the form design and the entity
 * detail in parallel, pushes case info and form values into LiveData and the inherited form
 * machinery, saves changed forms, and commits status changes. It also fetches the patient's
 * follow-up records and can overlay form data cached from a cloud patient-detail request.
 * `caseUid`, `systemId` and the source fields go into the requests, so callers set them before
 * loading. The cloud cache is written only by `getSZCloudInHospitalPatientDetail` and read by the
 * sync helpers, and editability follows the case status through `refreshEditable`.
 */
package com.dormera.lib_dossier.bedside.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.dormera.lib_dossier.entity.model.DoFormItemInfoBean
import com.dormera.lib_dossier.entity.model.request.EntityXtsRequestData
import com.dormera.lib_dossier.entity.model.request.GetEntityChaoShengReportRequestData
import com.dormera.lib_dossier.entity.model.request.GetEntityCommitRequestData
import com.dormera.lib_dossier.entity.model.request.GetEntityDetailRequestData
import com.dormera.lib_dossier.entity.model.request.GetEntityReportRequestData
import com.dormera.lib_dossier.entity.model.request.GetEntityUpdateRequestData
import com.dormera.lib_dossier.entity.model.request.GetEntityUpdateRequestDataFormInfoInnerBean
import com.dormera.lib_dossier.entity.model.request.GetSZCloudPatientDetailRequestData
import com.dormera.lib_dossier.entity.model.request.GetStatistiCalRequestData
import com.dormera.lib_dossier.entity.model.response.CaseInfo
import com.dormera.lib_dossier.entity.model.response.EntityCommitResponseData
import com.dormera.lib_dossier.entity.model.response.GetBedsideDetailResponseData
import com.dormera.lib_dossier.entity.repository.DossierEntityRepository
import com.dormera.lib_dossier.model.DossierResultBean
import com.dormera.lib_dossier.patient.model.request.GetPatientListRequestData
import com.dormera.lib_dossier.patient.model.request.PatientDetailRequestData
import com.dormera.lib_dossier.patient.repository.DossierPatientRepository
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierEntityUtil
import com.dormera.lib_dossier.util.DossierInjectorUtils
import com.dormera.lib_dossier.util.DossierProjectUtil
import com.dormera.lib_dossier.util.DossierUserUtil
import com.dormera.lib_form_collect.collect.viewmodel.CollectViewModel
import com.dormera.lib_form_collect.constant.CollectFormIdConstant
import com.dormera.lib_form_collect.model.FragmentFormItemInfo
import com.dormera.lib_scoring_tool.network.MicroStateLiveData

import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Passes the form ids to `CollectViewModel` together with the form repository from
 * `DossierInjectorUtils`, so every form-level operation here runs on the inherited state.
 */
class DossierStrokeEntityCollectViewModel(formIds: ArrayList<String>) :
    CollectViewModel(formIds, DossierInjectorUtils.getFormRepository()) {
    private val mRepository: DossierEntityRepository = DossierEntityRepository.getInstance()
    var entityId: String = ""
    var caseUid: String = ""
    var systemId: String = ""
    var sourceCaseId: String = ""
    var sourceType: String = ""
    val bedsideDetailResponseLiveData = MutableLiveData<GetBedsideDetailResponseData>()
    val bedsideDetailLiveData = MutableLiveData<CaseInfo>()
    val followupListLiveData = MutableLiveData<List<CaseInfo>?>()
    /**
     * Stays null until `getSZCloudInHospitalPatientDetail` collects a result, so every sync helper
     * below answers false or -1 before that call.
     */
    private var mSZCloudPatientDetail: DossierResultBean<Map<String, Map<String, Any?>>>? = null
    /**
     * Only replaced when a detail response carries `operationReason`, so a later response without
     * one keeps the earlier opinion.
     */
    var auditOpinion = ""

    @Deprecated("过时")
    val loadBedsideDetailStateLiveData = MicroStateLiveData<GetBedsideDetailResponseData>()
    val loadBedsideUpdateStateLiveData = MicroStateLiveData<CaseInfo>()
    val loadXtsStateLiveData = MicroStateLiveData<String>()
    val loadBedsideCommitStateLiveData = MicroStateLiveData<EntityCommitResponseData>()

    /// 同步数据
    suspend fun getSZCloudInHospitalPatientDetail(backInfo: ((DossierResultBean<Map<String, Map<String, Any?>>>) -> Unit)?) {
        // The `!!` throws if no user is cached or the account is missing, so a logged-in user is a
        // precondition here and in every request builder below.
        val dossierUserBean = DossierCacheUtil.getUserBean()!!
        LogUtils.d("getSZCloudInHospitalPatientDetail")
        val data = GetSZCloudPatientDetailRequestData(dossierUserBean.userinfo!!.account!!,
            DossierUserUtil.getUUCode(dossierUserBean, true),
            sourceType,
            sourceCaseId,
            DossierCacheUtil.getProjectId(),
            systemId,
            caseUid)
        // Each emission overwrites the cache before the callback runs, so the callback and the
        // sync helpers see the same result.
        mRepository.getSZCloudInHospitalPatientDetail(data).collect {
            LogUtils.d("getSZCloudInHospitalPatientDetail complete")
            mSZCloudPatientDetail = it
            backInfo?.invoke(it)
        }
    }

    /**
     * Starts `ret` at -1, so a flow that emits nothing is reported as a failure. If the flow emits
     * several times, the last emission wins. `mFormGroup` comes from the parent view model.
     */
    internal suspend fun getEntityDetail2(): DossierResultBean<GetBedsideDetailResponseData> {
        val dossierUserBean = DossierCacheUtil.getUserBean()!!
        val data = GetEntityDetailRequestData(dossierUserBean.userinfo!!.account!!,
            dossierUserBean.userinfo!!.uuCode!!,
            caseUid, mFormGroup, systemId)
        val result = DossierResultBean<GetBedsideDetailResponseData>()
        result.ret = -1
        mRepository.getEntityDetail2(data)
            .collect {
                result.apply {
                    ret = it.ret
                    this.data = it.data
                }
            }
        return result
    }


    suspend fun setEntityDismiss() {
        val dossierUserBean = DossierCacheUtil.getUserBean()!!
        val data = EntityXtsRequestData(dossierUserBean.userinfo!!.account!!,
            dossierUserBean.userinfo!!.uuCode!!,
            caseUid)
        // The callback is empty, so the result of this request is visible only through
        // `loadXtsStateLiveData`.
        mRepository.getEntityXts(data, loadXtsStateLiveData) {
        }
    }

    /// 0 成功，-1 表单加载失败，-2 数据加载失败
    suspend fun loadFormAndData(): Int {
        // The form design and the entity detail load concurrently in `viewModelScope`. Both are
        // awaited before the result code is chosen, so neither outcome is applied early.
        return viewModelScope.async {
            val formLoadDeferred = async {
                LogUtils.d("loadFormAndData form start")
                val result = loadFormsDesignByFormGroup()
                LogUtils.d("loadFormAndData form end $result")
                result
            }

            val loadDataDeferred = async {
                LogUtils.d("loadFormAndData data start")
                val result = getEntityDetail2()
                LogUtils.d("loadFormAndData data end ${result.ret}")
                result
            }
            val ret0 = formLoadDeferred.await()
            val result = loadDataDeferred.await()
            // A form failure takes precedence: if the form load returns -1 and the data `ret` is
            // -2, the result is -1. Because the test is `< 0`, a positive data `ret` counts as
            // success here, while `loadFormData` fails on any nonzero `ret`.
            val ret = when {
                ret0 < 0 -> -1
                result.ret < 0 -> -2
                else -> 0
            }
            if (ret != 0) {
                return@async ret
            }
            // A successful response with null data returns 0 without touching any LiveData or form
            // values.
            val detailData = result.data ?: return@async ret
            bedsideDetailResponseLiveData.postValue(detailData)
            bedsideDetailLiveData.postValue(detailData.caseInfo)
            // `loadFollowupList` launches its own coroutine, so the follow-up list may arrive
            // after this function has returned.
            detailData.caseInfo?.let { loadFollowupList(it) }
            detailData.operationReason?.let { auditOpinion = it }

            refreshEditable(detailData.caseInfo?.Status)
            // An empty `formData` map is skipped here, whereas `loadFormData` applies it even when
            // empty.
            detailData.formData?.let { formData ->
                if (formData.isNotEmpty()) {
                    val muData = HashMap<String, Map<String, Any?>>().apply {
                        // The single entity payload is keyed under the stroke bedside form id,
                        // because the setter expects a map of form id to item values.
                        put("${CollectFormIdConstant.FORM_ID_STROKE_BEDSIDE}", formData)
                    }
                    setItemsDataWithCustomGroupNew(muData, DossierProjectUtil.getCurProject().projectId)
                }
            }
            //状态
            val formsDataStatus = detailData.formStates
            formsDataStatus?.let { setFormsDataStatus(it) }
            ret
        }.await()

    }

    /**
     * The diff against the backup is taken once to refresh the enabled items and later update the
     * backup, and once more to build the request. Each changed form's item data becomes a JSON
     * string inside a list that is itself serialized again, so the server receives nested JSON.
     */
    fun updateEntity() {
        viewModelScope.launch {
            val dossierUserBean = DossierCacheUtil.getUserBean()!!
            val parentId = curFragmentParentIdLiveData.value as FragmentFormItemInfo?
            val itemsDataWithCustomGroup = getDifferBackUpDataWithCustomGroup()
            val formInfoList = ArrayList<DoFormItemInfoBean>()
            //更新可编辑项
            itemsDataWithCustomGroup.forEach {
                refreshEnableItems(it.formId)
            }
            getDifferBackUpDataWithCustomGroup().forEach {
                formInfoList.add(DoFormItemInfoBean(it.formId,
                    it.formState,
                    Gson().toJson(it.itemDatum)))
            }
            val formInfo = GetEntityUpdateRequestDataFormInfoInnerBean(formInfoList)

            val updateData = GetEntityUpdateRequestData(dossierUserBean.userinfo!!.account!!,
                dossierUserBean.userinfo!!.uuCode!!,
                caseUid,
                systemId,
                Gson().toJson(formInfo))
            // Runs on success and updates the backup with the first diff snapshot, so later diffs
            // only contain edits made after this save.
            mRepository.getEntityUpdate(updateData,
                loadBedsideUpdateStateLiveData) {
                val parentInfo = curFragmentParentIdLiveData.value!! as FragmentFormItemInfo
                viewModelScope.launch {
                    updateBackUp(itemsDataWithCustomGroup)
                }
            }
        }
    }

    /**
     * `oldStatus` is read before the request, so the toast can tell why status 2 was set. An old
     * status of "3" shows the withdraw-review text, "4" shows the resubmit text, and anything else
     * shows the plain submit text.
     */
    fun updateEntityState(newStatus: Int, opinion: String = "") {
        viewModelScope.launch {
            val dossierUserBean = DossierCacheUtil.getUserBean()!!
            LogUtils.d("getBedsideCommit")
            val oldStatus = getStatus()
            mRepository.getEntityCommit(
                GetEntityCommitRequestData(dossierUserBean.userinfo!!.account!!,
                    dossierUserBean.userinfo!!.uuCode!!,
                    caseUid,
                    newStatus.toString(),
                    opinion),
                systemId,
                loadBedsideCommitStateLiveData
            ) {
                LogUtils.d("getBedsideCommit success")
                refreshEditable(newStatus.toString())
                // The cached case is changed in place and then reassigned, so observers are
                // notified of the new status. If no case is loaded yet, the status is still sent
                // and editability refreshed, but no toast appears.
                bedsideDetailLiveData.value?.let {
                    it.Status = "$newStatus"
                    bedsideDetailLiveData.value = it
                    when (newStatus) {
                        0 -> {
                            ToastUtils.showShort("撤销提交成功")
                        }
                        2 -> {
                            when (oldStatus) {
                                "3" -> {
                                    ToastUtils.showShort("撤销审核成功")
                                }
                                "4" -> {
                                    ToastUtils.showShort("重新提交成功")
                                }
                                else -> {
                                    ToastUtils.showShort("提交成功")
                                }
                            }
                        }
                        3 -> {
                            ToastUtils.showShort("审核通过成功")
                        }
                        4 -> {
                            ToastUtils.showShort("审核未通过")
                        }
                    }
                }
            }
        }
    }

    //更新界面状态
    fun refreshCaseInfo(caseInfo: CaseInfo) {
        // Sets editability before posting the case, so observers see the matching editable state.
        refreshEditable(caseInfo.Status)
        bedsideDetailLiveData.postValue(caseInfo)
    }

    /**
     * Calls back with -1 on any nonzero `ret` and with 0 otherwise. Unlike `loadFormAndData`, it
     * does not post the full response or load follow-ups.
     */
    suspend fun loadFormData(backInfo: (Int) -> Unit) {
        val dataResult = getEntityDetail2()
        if (dataResult.ret != 0) {
            backInfo(-1)
            return
        }
        // When the response carries no data, backInfo is called with 0 and nothing is applied.
        val detailData = dataResult.data ?: return backInfo(0)
        bedsideDetailLiveData.postValue(detailData.caseInfo)
        detailData.operationReason?.let { auditOpinion = it }
        detailData.formData?.let { formData ->
            val muData = HashMap<String, Map<String, Any?>>().apply {
                put("${CollectFormIdConstant.FORM_ID_STROKE_BEDSIDE}", formData)
            }
            setItemsDataWithCustomGroupNew(muData, DossierProjectUtil.getCurProject().projectId)
        }
        refreshEditable(detailData.caseInfo?.Status)


        // 状态
        val formsDataStatus = detailData.formStates
        formsDataStatus?.let { setFormsDataStatus(it) }

        backInfo(0)
    }


    /// 随访档案: 档案的患者（A00016 按身份证号）及其随访档案（A00018）
    fun loadFollowupList(caseInfo: CaseInfo) {
        val idNumber = caseInfo.ID_Number?.takeIf { it.isNotEmpty() } ?: return
        viewModelScope.launch {
            val userinfo = DossierCacheUtil.getUserBean()!!.userinfo!!
            val patientRepository = DossierPatientRepository.getInstance()
            var patientUid: String? = null
            patientRepository.getPatientList(GetPatientListRequestData(userinfo.account!!, userinfo.uuCode!!, DossierCacheUtil.getProjectId(),
                1, 1, Gson().toJson(mapOf("ID_Number_M" to idNumber)), "", userinfo.department), MicroStateLiveData()) {
                patientUid = it.dataEntity?.list?.list?.firstOrNull()?.UID
            }
            val data = PatientDetailRequestData(userinfo.account!!, userinfo.uuCode!!, patientUid ?: return@launch, DossierCacheUtil.getProjectId())
            patientRepository.getPatientDetail(data, MicroStateLiveData()) {
                // The Gson round trip converts each follow-up entry into a `CaseInfo` by matching
                // JSON field names.
                followupListLiveData.value = it.dataEntity?.followupList?.map { followup -> Gson().fromJson(Gson().toJson(followup), CaseInfo::class.java) }
            }
        }
    }

    /**
     * Returns null until a detail response has set `bedsideDetailLiveData`.
     */
    fun getStatus(): String? {
        return bedsideDetailLiveData.value?.Status
    }

    suspend fun loadCaseData(caseInfo: (Int) -> Unit) {
        val dataResult = getEntityDetail2()
        if (dataResult.ret != 0) {
            caseInfo(-1)
            return
        }
        // Null data returns without calling the callback, so the caller gets no signal in that
        // case.
        val detailData = dataResult.data ?: return
        bedsideDetailLiveData.postValue(detailData.caseInfo)
        caseInfo(0)
    }


    fun isOverwriteDataBySZCloudData(formId: String): Boolean {
        val data = mSZCloudPatientDetail?.data ?: return false
        // Passes the cached map for this form, or null when the form is absent, to the inherited
        // overwrite check.
        return isOverwriteData(formId, data[formId] as Map<String, Any>?)
    }


    // 覆盖
    suspend fun syncSZCloudData(formId: String): Int {
        val data = mSZCloudPatientDetail?.data ?: return -1
        val formSZCloudData = data[formId]
        formSZCloudData?.let {
            setItemsDataWithCustomGroupNoBackUp(formId, it as Map<String, Any>)
        }
        return 0
    }

    /**
     * True only when the cached entry for the form exists and has at least one key.
     */
    fun isHaveSyncSZCloudData(formId: String): Boolean {
        val data = mSZCloudPatientDetail?.data ?: return false
        val formSZCloudData = data[formId]
        if(formSZCloudData?.isNotEmpty() == true) return true
        return false
    }



    /**
     * Requires a cached result with `ret` 0 whose data contains the form id as a key. An empty
     * entry still passes, unlike `isHaveSyncSZCloudData`.
     */
    fun canSyncSZCloudData(formId: String): Boolean {
        val data = mSZCloudPatientDetail
        if (data == null) {
            return false
        } else if (data.ret != 0) {
            return false
        } else if (data.data?.containsKey(formId) != true) {
            return false
        }
        return true
    }

    //是否可编辑
    internal fun refreshEditable(status: String?) {
        LogUtils.d("refreshEditable status:${status}")
        if (DossierEntityUtil.isNotEditStatus(status)) {
            setEditable(false)
        } else {
            setEditable(true)
        }
    }

    /// 报告
    suspend fun loadReport(type: String): Flow<DossierResultBean<String>> {
        val dossierUserBean = DossierCacheUtil.getUserBean()!!
        val data = GetEntityReportRequestData(dossierUserBean.userinfo!!.account!!,
            dossierUserBean.userinfo!!.uuCode!!,
            systemId,
            caseUid,
            "app",
            type)
        return mRepository.getReport(data)

    }

    /// 超声报告
    suspend fun loadChaoShengReport(): Flow<DossierResultBean<String>> {
        val dossierUserBean = DossierCacheUtil.getUserBean()!!
        val data = GetEntityChaoShengReportRequestData(dossierUserBean.userinfo!!.account!!,
            dossierUserBean.userinfo!!.uuCode!!,
            systemId,
            caseUid,
            "app")
        return mRepository.getChaoshengReport(data)

    }

    /// 统计算法-智能分析
    suspend fun loadStatistCal(apiCode: String, uuCode: String): Flow<DossierResultBean<String>> {
        // This overload sends an empty pid and otherwise matches the three-argument version.
        var data = GetStatistiCalRequestData(uuCode, "")
        return mRepository.getStatistCal(apiCode, data)
    }

    suspend fun loadStatistCal(
        apiCode: String,
        uuCode: String,
        pid: String
    ): Flow<DossierResultBean<String>> {
        var data = GetStatistiCalRequestData(uuCode, pid)
        return mRepository.getStatistCal(apiCode, data)
    }

    /**
     * A case in a non-editable status never asks to save, whatever the parent's change tracking
     * reports.
     */
    override fun isCurFragmentDataNeedSave(): Boolean {
        if (DossierEntityUtil.isNotEditStatus(getStatus())) return false
        return super.isCurFragmentDataNeedSave()
    }
}
