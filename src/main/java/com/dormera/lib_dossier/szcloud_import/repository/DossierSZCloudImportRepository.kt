/*
 * Wraps two remote requests, each made by turning a request object into JSON with Gson and passing
 * it, with a service code and a response type, to base-class helpers. The patient list request
 * hands its results to a caller-supplied callback and live-data object. The import check is
 * adapted into a flow that maps each response into a result bean holding a boolean.
 */
package com.dormera.lib_dossier.szcloud_import.repository

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dormera.lib_dossier.model.DossierResultBean
import com.dormera.lib_dossier.szcloud_import.model.GetInHospitalImportCheckRequestData
import com.dormera.lib_dossier.szcloud_import.model.GetInHospitalImportCheckResponseData
import com.dormera.lib_dossier.szcloud_import.model.GetSZCloudInHospitalPatientListRequestData
import com.dormera.lib_dossier.szcloud_import.model.GetSZCouldPatientListResponseData
import com.dormera.lib_scoring_tool.base.BaseRepository
import com.dormera.lib_scoring_tool.network.DataState
import com.dormera.lib_scoring_tool.network.MicroHttpResponse
import com.dormera.lib_scoring_tool.network.MicroStateLiveData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DossierSZCloudImportRepository private constructor(): BaseRepository() {

    companion object {
        private var instance: DossierSZCloudImportRepository? = null

        /**
         * One shared instance is created on the first call and reused by every later call.
         */
        fun getInstance(): DossierSZCloudImportRepository {
            if (instance == null) {
                instance = DossierSZCloudImportRepository()
            }
            return instance!!
        }
    }

    suspend fun getPatientList(
        requestData: GetSZCloudInHospitalPatientListRequestData,
        lifecycleEvent: MicroStateLiveData<GetSZCouldPatientListResponseData>,
        collect: (response: MicroHttpResponse<GetSZCouldPatientListResponseData>)-> Unit ) {

        // The request object is sent as its Gson JSON form, and the same string is logged before
        // the call.
        val param = Gson().toJson(requestData)
        LogUtils.d("getPatientList param:"+param)
        // An anonymous TypeToken subclass keeps the generic response type at runtime, so the base
        // helper can deserialize into it.
        val beanType = object : TypeToken<GetSZCouldPatientListResponseData>() {}.type
        // "A00025": service code of the in-hospital patient list request
        executeMicroRequest("A00025", param, beanType, lifecycleEvent, collect)
    }


    suspend fun patientImportCheck(
        requestData: GetInHospitalImportCheckRequestData
    ): Flow<DossierResultBean<Boolean?>> {

        val param = Gson().toJson(requestData)
        LogUtils.d("getPatientList param:"+param)
        val beanType = object : TypeToken<GetInHospitalImportCheckResponseData>() {}.type

        // "A00026": service code of the import check request
        val elementFlow = executeMicroRequestWithoutCollect<GetInHospitalImportCheckResponseData>("A00026", param, beanType)

        // Each collection of this flow collects elementFlow and emits one converted
        // DossierResultBean for each response it produces.
        return object  : Flow<DossierResultBean<Boolean?>> {
            override suspend fun collect(collector: FlowCollector<DossierResultBean<Boolean?>>) {
                elementFlow.collect(object : FlowCollector<MicroHttpResponse<GetInHospitalImportCheckResponseData>> {
                    override suspend fun emit(value: MicroHttpResponse<GetInHospitalImportCheckResponseData>) {

                        val newBean = DossierResultBean<Boolean?>()
                        when(value.dataState) {
                            DataState.STATE_SUCCESS -> {
                                // Any value other than the exact string "no", including a null
                                // entity or a null caseCreat, gives true; caseCreat "yes" or null
                                // yields true, and "no" yields false.
                                newBean.data = value.dataEntity?.caseCreat != "no"
                            }
                            else -> {
                                // Non-success states set ret to -1 and never assign data.
                                newBean.ret = -1
                            }
                        }

                        // Emitted on both branches, so collectors get one bean per upstream
                        // response and must check ret to tell failures apart.
                        collector.emit(newBean)
                    }
                })
            }
        }
    }
}
