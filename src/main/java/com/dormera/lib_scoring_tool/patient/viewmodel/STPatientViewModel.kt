/*
 * View model that builds a patient-modification request from the cached user and a patient record,
 * then sends it through the repository on the IO dispatcher. Results are published to
 * modifyPatientLiveData, which the repository receives as its state holder.
 */
package com.dormera.lib_scoring_tool.patient.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_micro_api.core.APIHelper
import com.dormera.lib_scoring_tool.model.STPatientData
import com.dormera.lib_scoring_tool.model.request.ModifyPatientRequestData
import com.dormera.lib_scoring_tool.model.request.STData
import com.dormera.lib_scoring_tool.model.request.toJson
import com.dormera.lib_scoring_tool.network.MicroStateLiveData
import com.dormera.lib_scoring_tool.patient.repository.STPatientRepository
import com.dormera.lib_scoring_tool.util.STCacheUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class STPatientViewModel(private val repository: STPatientRepository) : ViewModel() {
    val modifyPatientLiveData: MicroStateLiveData<String> = MicroStateLiveData()

    fun modifyPatient(patient: STPatientData) {
        viewModelScope.launch(Dispatchers.IO) {
            val sTUserBean = STCacheUtil.getSTUserBean()
            // Stops with a toast when there is no cached user or username; the check also lets
            // username be used as non-null below.
            if (sTUserBean?.username == null) {
                ToastUtils.showShort("获取用户信息失败")
                return@launch
            }
            val modifyPatientRequestData = ModifyPatientRequestData().apply {
                account = sTUserBean.username
                saCode = APIHelper.getInstance().sACode
            }
            val stData = STData().apply {
                // Every nullable patient field falls back to an empty string, so STData never
                // carries null; for example, a missing age is sent as "".
                uid = patient.uid ?: ""
                STPatientId = patient.patient_id ?: ""
                STPersonUid = patient.STPersonUid ?: ""
                STAName = patient.patient_name ?: ""
                STASex = patient.sex ?: ""
                STACard = patient.id_number ?: ""
                STABarthDate = patient.birth_date ?: ""
                STAAge = patient.age ?: ""
                STMarriage = patient.STMarriage ?: ""
                STOccup = patient.STOccup ?: ""
                STEducation = patient.STEducation ?: ""
                STCaseSource = patient.STCaseSource ?: ""
            }
            // STData travels as a nested JSON string inside the request, not as an object.
            modifyPatientRequestData.stData = stData.toJson()
            // No subCollect callback is passed, so callers observe the result only through the
            // live data.
            repository.modifyPatient(modifyPatientRequestData, modifyPatientLiveData)
        }
    }
}
