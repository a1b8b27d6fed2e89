/*
 * Process-wide singleton repository that serializes a patient-modification request to JSON, wraps
 * it in ParamData with a fixed code, and hands it to the inherited executeMicroRequest with String
 * as the result type.
 */
package com.dormera.lib_scoring_tool.patient.repository

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dormera.lib_micro_api.core.model.ParamData
import com.dormera.lib_scoring_tool.base.BaseRepository
import com.dormera.lib_scoring_tool.model.request.ModifyPatientRequestData
import com.dormera.lib_scoring_tool.network.MicroHttpResponse
import com.dormera.lib_scoring_tool.network.MicroStateLiveData

class STPatientRepository private constructor() : BaseRepository() {
    companion object {
        @Volatile
        private var instance: STPatientRepository? = null

        fun getInstance(): STPatientRepository {
            // Double-checked locking: the volatile field skips the lock once the instance exists,
            // and the second null check inside synchronized stops two threads from creating
            // separate instances.
            return instance ?: synchronized(this) {
                instance ?: STPatientRepository().also { instance = it }
            }
        }
    }

    /**
     * 修改病人信息
     */
    suspend fun modifyPatient(
        data:ModifyPatientRequestData,
        stateLiveData: MicroStateLiveData<String>? = null,
        subCollect: ((MicroHttpResponse<String>)->Unit)? = null
    ) {
        val jsonData = Gson().toJson(data)
        LogUtils.d("modifyPatient jsonData:${jsonData}")
        val paramData = ParamData("A00013", jsonData)
        // The anonymous TypeToken subclass captures String as the expected response type.
        val type = object : TypeToken<String>() {}.type
        executeMicroRequest(paramData, type, stateLiveData, subCollect)
    }
}
