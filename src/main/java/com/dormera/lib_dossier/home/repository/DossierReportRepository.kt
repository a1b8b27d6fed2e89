/*
 * Sends request beans as JSON to micro-service API paths through the BaseRepository request
 * helpers, using one lazily created shared instance. The two report methods hand results to the
 * caller's MicroStateLiveData and optional callback. The verification method works differently. It
 * switches RetrofitHelper to the report OkHttp client before calling the helper, then turns each
 * response into a DossierResultBean. It resets the provider to null inside that mapping, so the
 * reset only happens when the returned flow emits.
 */
package com.dormera.lib_dossier.home.repository

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dormera.lib_dossier.model.DossierResultBean
import com.dormera.lib_dossier.report.model.ReportArchivesCountBean
import com.dormera.lib_dossier.report.model.ReportArchivesDataBean
import com.dormera.lib_dossier.report.model.ReportUploadRequestData
import com.dormera.lib_dossier.report.model.ReportVerificationBean
import com.dormera.lib_dossier.report.model.ReportVerificationDataBean
import com.dormera.lib_scoring_tool.base.BaseRepository
import com.dormera.lib_scoring_tool.network.DataState
import com.dormera.lib_scoring_tool.network.MicroHttpResponse
import com.dormera.lib_scoring_tool.network.MicroStateLiveData
import com.dormera.lib_scoring_tool.network.RetrofitHelper
import com.dormera.lib_scoring_tool.network.STRetrofitManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The private constructor means instances come only from the companion's getInstance().
 */
class DossierReportRepository private constructor(): BaseRepository(){

    companion object {

        /**
         * Renames the property getter on the JVM so it does not clash with the getInstance()
         * function declared below.
         */
        @get:JvmName("instanceOrNew")
        private var instance: DossierReportRepository? = null
            get() {
                // Builds the instance on the first read, and later reads return that same object.
                if (field == null) {
                    field = DossierReportRepository()
                }
                return field
            }

        fun getInstance(): DossierReportRepository {
            // The getter above never returns null, so the !! here does not throw.
            return instance!!
        }

    }

    /**
     * 获取报送项目数据
     * apiPath A00036
     */
    suspend fun getReportProjectData(data: ReportArchivesCountBean, stateLiveData: MicroStateLiveData<ReportArchivesDataBean>, subCollect:((MicroHttpResponse<ReportArchivesDataBean>) -> Unit)?){
        val param = Gson().toJson(data)
        LogUtils.d("getReoirtCountData param:${param}")
        val apiPath = "A00036"
        // The anonymous TypeToken subclass keeps the generic response type at runtime, so the
        // helper can parse the reply.
        val type = object : TypeToken<ReportArchivesDataBean>() {}.type
        executeMicroRequest(apiPath,param,type,stateLiveData, subCollect)
    }

    /**
     * 请求数据报送内容
     *
     * apiPath A00036
     */
    suspend fun getReportUploadRequest(data: ReportUploadRequestData, stateLiveData: MicroStateLiveData<String>, subCollect:((MicroHttpResponse<String>) -> Unit)?){
        val param = Gson().toJson(data)
        LogUtils.d("getReportUploadRequest param:${param}")
        // This uses the same path as getReportProjectData, but here the reply is parsed as a plain
        // String.
        val apiPath = "A00036"
        val type = object : TypeToken<String>() {}.type
        executeMicroRequest(apiPath,param,type,stateLiveData, subCollect)
    }

    /**
     * 校验查询，结果转换为 DossierResultBean
     * apiPath A00037
     */
    suspend fun verificationBeanData(data: ReportVerificationBean): Flow<DossierResultBean<String>> {
        val param = Gson().toJson(data)
        LogUtils.d("getVerificationBeanData param:${param}")
        val apiPath = "A00037"
        RetrofitHelper.getInstance()
            .setNewRetrofitProvider(STRetrofitManager.genericOkClientReport())
        val type = object : TypeToken<ReportVerificationDataBean>() {}.type

        val safe = executeMicroRequestWithoutCollect<ReportVerificationDataBean>(apiPath, param, type)

        val dossierStateFlow = safe.map {
            val result = DossierResultBean<String>()
            // Only STATE_SUCCESS copies data, and the result keeps its default ret and msg.
            if (it.dataState == DataState.STATE_SUCCESS) {
                result.data = it.data

            } else {
                // Any other state sets ret to -1. The message falls back to the fixed text when
                // the server gave none.
                result.ret = -1
                result.msg = it.msg?:"请输入正确的用户名和密码"
            }
            // This runs for each emitted element, so the report client stays installed until the
            // flow is collected and emits.
            RetrofitHelper.getInstance().setNewRetrofitProvider(null)
            return@map result
        }
        return dossierStateFlow
    }

}
