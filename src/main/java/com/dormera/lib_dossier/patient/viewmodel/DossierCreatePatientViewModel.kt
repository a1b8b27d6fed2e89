/*
 * Creates patients from collected form data and maps ID-card OCR results into that form.
 * createPatient serializes the first form's items to JSON and combines them with the cached user's
 * identity, the project and system IDs, and the referral fields. It then hands the request to the
 * repository, which reports the outcome through createPatientStateLiveData. createReferralPatient
 * does the same for referrals, with createReferralPatientStateLiveData as its result channel.
 * sourceType, sourceCaseID and the separation time must be set before createPatient runs, or they
 * are sent as empty strings.
 */
package com.dormera.lib_dossier.patient.viewmodel

import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dormera.lib_dossier.ocr.model.ReadCardResultBean
import com.dormera.lib_dossier.patient.model.request.CreatePatientRequestData
import com.dormera.lib_dossier.patient.model.request.CreateReferralPatientRequestData
import com.dormera.lib_dossier.patient.model.response.CreatePatientResponseData
import com.dormera.lib_dossier.patient.repository.DossierPatientRepository
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierInjectorUtils
import com.dormera.lib_dossier.util.DossierSystemIdUtil
import com.dormera.lib_form_collect.collect.viewmodel.CollectViewModel
import com.dormera.lib_form_collect.util.FCNationUtil
import com.dormera.lib_scoring_tool.network.MicroStateLiveData
import kotlinx.coroutines.launch
import java.util.HashMap

class DossierCreatePatientViewModel(formIds: ArrayList<String>): CollectViewModel(formIds, DossierInjectorUtils.getFormRepository()) {

    private val mRepository = DossierPatientRepository.getInstance()

    val createPatientStateLiveData = MicroStateLiveData<CreatePatientResponseData>()
    val createReferralPatientStateLiveData = MicroStateLiveData<String>()

    var fillDataMap: Map<String, Any>? = null
        private set
    var sourceType = "" //转诊来源类型
    var sourceCaseID = ""  //转诊来源CaseID
    private var mSeparationTime = ""  //分离时间

    fun setSeparationTime(value: String) {
        mSeparationTime = value
    }

    suspend fun createPatient(){
        // Only the first form ID is used here and in setReadCardData, so an empty formIds list
        // throws.
        val formData = getFormAllItemDataWithCustomGroup(formIds[0])
        val formDataString = Gson().toJson(formData)
        LogUtils.d("createPatient formData:$formDataString")

        // These non-null assertions throw if no user is cached or if account, uuCode or name is
        // missing; uuName and department may be null.
        val userBean = DossierCacheUtil.getUserBean()!!
        val projectId = DossierCacheUtil.getProjectId()
        val creator = userBean.userinfo!!.account!!
        val roleId = userBean.userinfo!!.uuCode!!
        val name = userBean.userinfo!!.uuName
        val position = userBean.userinfo!!.name!!
        val systemId = DossierSystemIdUtil.getInHospitalSystemId(projectId)

        val data = CreatePatientRequestData(creator,roleId,name,position, projectId, formDataString, systemId, sourceType, sourceCaseID, mSeparationTime, userBean.userinfo!!.department)
        // The callback only logs the patient UID; observers get the result from
        // createPatientStateLiveData.
        mRepository.createPatient(data, createPatientStateLiveData) {
            it.dataEntity?.let {
                LogUtils.d("patientUid:" + it.patientUid)
            }
        }
    }

    suspend fun createReferralPatient(account: String, uuCode: String, systemKey: String?, caseUid: String){
        val data = CreateReferralPatientRequestData(account, uuCode, systemKey, caseUid)
        // The callback is empty, so the result reaches callers only through
        // createReferralPatientStateLiveData.
        mRepository.createReferralPatient(data, createReferralPatientStateLiveData) {
        }
    }

    fun setFillDataMapJson(json: String?){
        // For null or empty input, and when parsing throws, fillDataMap keeps its previous value.
        if (TextUtils.isEmpty(json)) return
        try {
            val type = object : TypeToken<Map<String, Any>>() {}.type
            fillDataMap = Gson().fromJson(json, type)
        }catch (e: Exception){
            LogUtils.e("setFillDataMapJson fromJson error")
        }
    }

    /**
     * ocr 读身份证数据填充到表单
     */
    fun setReadCardData(readCardResultBean: ReadCardResultBean){
        // The work runs in viewModelScope, so this call returns at once and the form update
        // happens later.
        viewModelScope.launch {
            val map = HashMap<String, Any>()
            // Sex is written only when there is no ID number. For example, an ID number of "X"
            // with sex "M" yields only fchr_document_presense=1 and id_number=X.
            if (!TextUtils.isEmpty(readCardResultBean.idCardNumber)){
                map["fchr_document_presense"] = 1
                map["id_number"] = readCardResultBean.idCardNumber!!
            }else if (!TextUtils.isEmpty(readCardResultBean.sex)){
                map["fchr_sex"] = readCardResultBean.sex!!
            }
            if (!TextUtils.isEmpty(readCardResultBean.name)){
                map["name"] = readCardResultBean.name!!
            }
            if (!TextUtils.isEmpty(readCardResultBean.ethnic)){
                // The ethnic text is converted to a nation code before it is stored under
                // nationality.
                map["nationality"] = FCNationUtil.getNationCode(readCardResultBean.ethnic!!)
            }
            // The map is written even when it is empty, which happens when the card result has
            // none of these fields.
            setItemsDataWithCustomGroupNoBackUp(formIds[0], map)
        }
    }

    private fun getPatientData(){
    }
}
