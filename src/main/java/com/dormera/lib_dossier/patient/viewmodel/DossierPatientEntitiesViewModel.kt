/*
 * Holds a patient's in-hospital case list and follow-up list as LiveData for the screen.
 * getPatientDetail fills both lists from one repository response. entityDelete and
 * setValidityBeOverdue change them afterwards. Delete removes the item locally when the server
 * answers ret 0, while the validity call reloads the whole detail instead. Both write methods
 * return Flows whose map step holds these side effects, so nothing happens until a caller collects
 * them.
 */
package com.dormera.lib_dossier.patient.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_dossier.entity.model.request.EntityDeleteRequestData
import com.dormera.lib_dossier.entity.model.request.EntityValidityRequestData
import com.dormera.lib_dossier.entity.repository.DossierEntityRepository
import com.dormera.lib_dossier.model.DossierResultBean
import com.dormera.lib_dossier.patient.model.BedsideEntity
import com.dormera.lib_dossier.patient.model.PatientDetailBean
import com.dormera.lib_dossier.patient.model.request.PatientDetailRequestData
import com.dormera.lib_dossier.patient.repository.DossierPatientRepository
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierProjectUtil
import com.dormera.lib_dossier.util.DossierSystemIdUtil
import com.dormera.lib_scoring_tool.network.MicroStateLiveData

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class DossierPatientEntitiesViewModel : ViewModel() {

    private val mRepository = DossierPatientRepository.getInstance()
    private val mEntityRepository = DossierEntityRepository.getInstance()

    private val _patientBedsideListLiveData: MutableLiveData<ArrayList<BedsideEntity>> = MutableLiveData()
    val patientBedsideListLiveData: LiveData<ArrayList<BedsideEntity>> = _patientBedsideListLiveData

    private val _patientFollowupListLiveData: MutableLiveData<ArrayList<BedsideEntity>> = MutableLiveData()
    val patientFollowupListLiveData: LiveData<ArrayList<BedsideEntity>> = _patientFollowupListLiveData

    /**
     * Handed to the repository with each detail request, separately from the two list LiveData
     * that the success callback fills.
     */
    val loadPatientDetailStateLiveData = MicroStateLiveData<PatientDetailBean>()

    /**
     * Must be assigned before getPatientDetail runs; if it is still empty, the empty string is
     * sent as the patient id.
     */
    var patientUid = ""

    /** 获取病人详细记录列表 */
    fun getPatientDetail() {
        LogUtils.d("getPatientDetail")
        viewModelScope.launch {
            // The user bean, its userinfo, account and uuCode are all force-unwrapped, so a
            // missing login throws inside this coroutine.
            val userBean = DossierCacheUtil.getUserBean()!!
            val data = PatientDetailRequestData(
                userBean.userinfo!!.account!!,
                userBean.userinfo!!.uuCode!!,
                patientUid,
                DossierCacheUtil.getProjectId()
            )

            LogUtils.d(loadPatientDetailStateLiveData)

            mRepository.getPatientDetail(data, loadPatientDetailStateLiveData,

                success@{
                    // A null caseList leaves the previous value in place, so the screen can keep
                    // showing an older list.
                    it.dataEntity?.caseList?.let { caseList ->
                        _patientBedsideListLiveData.value = caseList
                    }

                    it.dataEntity?.followupList?.let { followupList ->
                        if (followupList.size > 1) {
                            followupList.sortBy { followup ->
                                followup.Follow_Visit_Name
                            }
                        }
                        _patientFollowupListLiveData.value = followupList
                    }
                })
        }
    }

    /** 删除Entity */
    internal suspend fun entityDelete(data: BedsideEntity): Flow<DossierResultBean<String>> {
        val userBean = DossierCacheUtil.getUserBean()!!
        return mEntityRepository.entityDelete(

            EntityDeleteRequestData(
                userBean.userinfo!!.account!!,
                userBean.userinfo!!.uuCode!!,
                data.UID!!,
                DossierProjectUtil.getCurProject().projectId
            )
        ).map {

            // ret 0 counts as success; only then is the item dropped from the cached lists, and no
            // reload is made.
            if (it.ret == 0) {
                removeEntity(data)
            }
            it
        }
    }

    /** 设置有效性为过期 */
    suspend fun setValidityBeOverdue(caseUid: String, time: String): Flow<DossierResultBean<String>> {
        val userBean = DossierCacheUtil.getUserBean()!!
        val curProjectFollowupSystemId = DossierSystemIdUtil.getCurProjectFollowupSystemId()
        return mEntityRepository.getEntityDelay(

            EntityValidityRequestData(
                userBean.userinfo!!.account!!,
                userBean.userinfo!!.uuCode!!,
                DossierCacheUtil.getProjectId(),
                curProjectFollowupSystemId,
                caseUid,
                time.replace("Z", "").trim()
            )
        ).map {

            if (it.ret == 0) {
                // On success, both lists are refetched from the server rather than edited locally.
                getPatientDetail()
            }

            // The server message is shown for failures as well as successes.
            ToastUtils.showShort(it.msg)
            it
        }
    }

    /**
     * The list that holds the item (in-hospital or follow-up) is changed, and the same list object
     * is mutated and posted again, so observers get the identical reference.
     */
    private fun removeEntity(item: BedsideEntity) {
        listOf(_patientBedsideListLiveData, _patientFollowupListLiveData).forEach { live ->
            live.value?.let {
                // remove relies on BedsideEntity equality, and only a list that really held the
                // item is posted, so checking both lists covers an item from either.
                if (it.remove(item)) live.postValue(it)
            }
        }
    }
}
