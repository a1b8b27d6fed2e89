/*
 * Sends a case update request by turning the request data into JSON, logging it and handing it
 * with the code "A00021" to the inherited executeMicroRequest, along with the caller's live data
 * and optional callback.
 */
package com.dormera.lib_dossier.bedside.repository

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dormera.lib_dossier.entity.model.request.GetEntityUpdateRequestData
import com.dormera.lib_dossier.entity.model.response.CaseInfo
import com.dormera.lib_scoring_tool.base.BaseRepository
import com.dormera.lib_scoring_tool.network.MicroHttpResponse
import com.dormera.lib_scoring_tool.network.MicroStateLiveData

class DossierFileUploadRepository private constructor() : BaseRepository() {

    companion object {
        private var instance: DossierFileUploadRepository? = null
        /**
         * The first call creates the instance and stores it, and later calls return that stored
         * instance.
         */
        fun getInstance() = instance ?: DossierFileUploadRepository().also {
            instance = it
        }
    }

    suspend fun getEntityUpdate(
        data: GetEntityUpdateRequestData,
        stateLiveData: MicroStateLiveData<CaseInfo>,
        subCollect: ((MicroHttpResponse<CaseInfo>) -> Unit)?
    ) {
        val json = Gson().toJson(data)
        LogUtils.d("getEntityUpdate param:$json")
        executeMicroRequest(
            "A00021",
            json,
            object : TypeToken<CaseInfo>() {}.type,
            stateLiveData,
            subCollect
        )
    }
}
