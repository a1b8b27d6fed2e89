/*
 * Each patient operation becomes one call on the inherited executeMicroRequest. The request object
 * is serialized to JSON with Gson and logged, then passed on with its operation code, the reply's
 * runtime Type, and the caller's state LiveData and callback. The four methods differ only in
 * code, request class and reply type. The constructor is private, so callers share one instance
 * through getInstance.
 */
package com.dormera.lib_dossier.patient.repository

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dormera.lib_dossier.patient.model.PatientDetailBean
import com.dormera.lib_dossier.patient.model.request.CreatePatientRequestData
import com.dormera.lib_dossier.patient.model.request.CreateReferralPatientRequestData
import com.dormera.lib_dossier.patient.model.request.GetPatientListRequestData
import com.dormera.lib_dossier.patient.model.request.PatientDetailRequestData
import com.dormera.lib_dossier.patient.model.response.CreatePatientResponseData
import com.dormera.lib_dossier.patient.model.response.PatientListResponseData
import com.dormera.lib_scoring_tool.base.BaseRepository
import com.dormera.lib_scoring_tool.network.MicroHttpResponse
import com.dormera.lib_scoring_tool.network.MicroStateLiveData

class DossierPatientRepository private constructor() : BaseRepository() {

    companion object {
        // 单例
        private var instance: DossierPatientRepository? = null

        fun getInstance(
        ): DossierPatientRepository {
            // Copying the field into a local lets Kotlin smart-cast it to non-null, and the check
            // and the return see the same reference.
            var repository = instance
            if (repository == null) {
                repository = DossierPatientRepository()
                instance = repository
            }
            return repository
        }
    }
    // A00016 获取患者信息列表
    suspend fun getPatientList(
        data:GetPatientListRequestData,
        stateLiveData: MicroStateLiveData<PatientListResponseData>,
        subCollect: (response: MicroHttpResponse<PatientListResponseData>) -> Unit
    ){
        // A default Gson is built on each call, and the same JSON string is both logged in full
        // and passed on.
        val jsonData = Gson().toJson(data)
        LogUtils.d("getPatientList param:${jsonData}")
        // The anonymous TypeToken subclass keeps the generic argument at runtime, so
        // executeMicroRequest gets the full reply Type despite erasure.
        val type = object : TypeToken<PatientListResponseData>() {}.type
        super.executeMicroRequest(
            "A00016",
            jsonData,
            type,
            stateLiveData,
            subCollect
        )
    }


    // A00017 创建患者
    suspend fun createPatient(
        data:CreatePatientRequestData,
        stateLiveData: MicroStateLiveData<CreatePatientResponseData>,
        subCollect: (response: MicroHttpResponse<CreatePatientResponseData>) -> Unit
    ) {
        val jsonData = Gson().toJson(data)
        LogUtils.d("createPatient param:${jsonData}")
        // This Type is kept in step with the type argument of stateLiveData and subCollect.
        val type = object : TypeToken<CreatePatientResponseData>() {}.type
        super.executeMicroRequest(
            "A00017",
            jsonData,
            type,
            stateLiveData,
            subCollect
        )
    }
    // A00046 创建转诊患者
    suspend fun createReferralPatient(
        data:CreateReferralPatientRequestData,
        stateLiveData: MicroStateLiveData<String>,
        subCollect: (response: MicroHttpResponse<String>) -> Unit
    ) {
        val jsonData = Gson().toJson(data)
        LogUtils.d("createPatient param:${jsonData}")
        // Here the reply Type is plain String, matching MicroStateLiveData<String>.
        val type = object : TypeToken<String>() {}.type
        super.executeMicroRequest(
            "A00046",
            jsonData,
            type,
            stateLiveData,
            subCollect
        )
    }
    //获取患者详情 A00018
    suspend fun getPatientDetail(
        data:PatientDetailRequestData,
        stateLiveData: MicroStateLiveData<PatientDetailBean>,
        subCollect: (response: MicroHttpResponse<PatientDetailBean>) -> Unit
    ){
        // PatientDetailRequestData has no field annotations, so the keys are exactly account,
        // uuCode, patientUid and projectID, and renaming a property changes the request.
        val jsonData = Gson().toJson(data)
        LogUtils.d("getPatientDetail param:${jsonData}")
        val type = object : TypeToken<PatientDetailBean>() {}.type
        super.executeMicroRequest(
            "A00018",
            jsonData,
            type,
            stateLiveData,
            subCollect
        )
    }
}
