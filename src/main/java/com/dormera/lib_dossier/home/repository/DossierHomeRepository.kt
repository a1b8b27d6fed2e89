/*
 * Provides a single, lazily created repository for home-screen counts. getHomeData serializes the
 * request with Gson and logs it. It then builds the DossierHomeDataBean response type and passes
 * these, with the code "A00015" and the optional LiveData and callback, to the inherited
 * executeMicroRequest.
 */
package com.dormera.lib_dossier.home.repository

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dormera.lib_dossier.home.model.DossierHomeDataBean
import com.dormera.lib_dossier.home.model.request.GetHomeRequestData
import com.dormera.lib_scoring_tool.base.BaseRepository
import com.dormera.lib_scoring_tool.network.MicroHttpResponse
import com.dormera.lib_scoring_tool.network.MicroStateLiveData

class DossierHomeRepository private constructor() : BaseRepository() {

    companion object {
        /**
         * The getter creates the instance on first read. JvmName keeps this private getter from
         * clashing on the JVM with getInstance below.
         */
        @get:JvmName("instanceOrNew")
        private var instance: DossierHomeRepository? = null
            get() {
                if (field == null) {
                    field = DossierHomeRepository()
                }
                return field
            }

        /**
         * The !! cannot throw, because the getter above never returns null.
         */
        fun getInstance() = instance!!
    }

    suspend fun getHomeData(data: GetHomeRequestData, stateLiveData: MicroStateLiveData<DossierHomeDataBean>?, subCollect: (MicroHttpResponse<DossierHomeDataBean>.() -> Unit)?) {
        val params = Gson().toJson(data)
        LogUtils.d("getHomeData param:${params}")
        // An anonymous TypeToken subclass records the full type, so the response can be parsed
        // into DossierHomeDataBean.
        val type = object : TypeToken<DossierHomeDataBean>() {}.type
        executeMicroRequest("A00015", params, type, stateLiveData, subCollect)
    }
}
