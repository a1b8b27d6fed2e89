/*
 * Turns dossier request objects into JSON and sends each one through the inherited BaseRepository
 * request helpers under a fixed request code; getStatistCal instead takes its code from the
 * caller. Two call styles sit side by side. The LiveData methods pass a MicroStateLiveData and a
 * subCollect callback straight to executeMicroRequest. The Flow methods call
 * executeMicroRequestWithoutCollect and map each MicroHttpResponse into a DossierResultBean, where
 * a non-success dataState becomes ret = -1 and each method chooses which of msg and data it
 * copies. Every method builds a Gson TypeToken so the response body can be parsed into its full
 * generic type.
 */
package com.dormera.lib_dossier.entity.repository

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dormera.lib_dossier.entity.model.request.EntityDeleteRequestData
import com.dormera.lib_dossier.entity.model.request.EntityValidityRequestData
import com.dormera.lib_dossier.entity.model.request.EntityXtsRequestData
import com.dormera.lib_dossier.entity.model.request.GetCaseFileCounttRequestData
import com.dormera.lib_dossier.entity.model.request.GetEntityChaoShengReportRequestData
import com.dormera.lib_dossier.entity.model.request.GetEntityCommitRequestData
import com.dormera.lib_dossier.entity.model.request.GetEntityDetailRequestData
import com.dormera.lib_dossier.entity.model.request.GetEntityListRequestData
import com.dormera.lib_dossier.entity.model.request.GetEntityReportRequestData
import com.dormera.lib_dossier.entity.model.request.GetEntityStoreTimeAxjsRequestData
import com.dormera.lib_dossier.entity.model.request.GetEntityUpdateRequestData
import com.dormera.lib_dossier.entity.model.request.GetSZCloudPatientDetailRequestData
import com.dormera.lib_dossier.entity.model.request.GetStatistiCalRequestData
import com.dormera.lib_dossier.entity.model.response.CaseInfo
import com.dormera.lib_dossier.entity.model.response.EntityCommitResponseData
import com.dormera.lib_dossier.entity.model.response.GetBedsideDetailResponseData
import com.dormera.lib_dossier.entity.model.response.GetBedsideListResponseData
import com.dormera.lib_dossier.entity.model.response.GetEntityReportResponseData
import com.dormera.lib_dossier.entity.model.response.GetSZCloudPatientDetailResponseData
import com.dormera.lib_dossier.model.DossierResultBean
import com.dormera.lib_dossier.report.model.GetCaseFileBean
import com.dormera.lib_scoring_tool.base.BaseRepository
import com.dormera.lib_scoring_tool.network.DataState
import com.dormera.lib_scoring_tool.network.MicroHttpResponse
import com.dormera.lib_scoring_tool.network.MicroStateLiveData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The private constructor means instances can only come from getInstance in the companion.
 */
class DossierEntityRepository private constructor() : BaseRepository() {

    companion object {
        /**
         * Holds the shared repository once it exists; it stays null until the first getInstance
         * call.
         */
        private var instance: DossierEntityRepository? = null

        /**
         * Creates the repository on the first call and stores it, so every later call returns that
         * same object.
         */
        fun getInstance(): DossierEntityRepository {
            var repository = instance
            if (repository == null) {
                repository = DossierEntityRepository()
                instance = repository
            }
            return repository
        }

    }

    /**
     * 获取 病历文件数量
     */
    suspend fun getCaseFileCount(
        data: GetCaseFileCounttRequestData,
        stateLiveData: MicroStateLiveData<GetCaseFileBean>,
        subCollect: (MicroHttpResponse<GetCaseFileBean>) -> Unit
    ) {
        // A new Gson is created on each call, and the same JSON string is both logged and sent as
        // the request parameter.
        var strParam = Gson().toJson(data)
        LogUtils.d("getCaseFileCount param:$strParam")
        // The anonymous TypeToken subclass keeps the generic type that erasure would otherwise
        // drop, and tells the helper what to parse the response into.
        val type = object : TypeToken<GetCaseFileBean>() {}.type
        // Results arrive through stateLiveData and subCollect rather than a return value, so the
        // caller must observe them.
        executeMicroRequest(
            "A00047",
            strParam,
            type,
            stateLiveData,
            subCollect
        )
    }

    /**
     * 获取 档案列表信息
     */
    suspend fun getEntityList(
        data: GetEntityListRequestData,
        stateLiveData: MicroStateLiveData<GetBedsideListResponseData>,
        subCollect: (MicroHttpResponse<GetBedsideListResponseData>) -> Unit
    ) {
        // Follows the same steps as getCaseFileCount, except that the list response is parsed into
        // GetBedsideListResponseData.
        var strParam = Gson().toJson(data)
        LogUtils.d("getEntityList param:$strParam")
        val type = object : TypeToken<GetBedsideListResponseData>() {}.type
        executeMicroRequest(
            "A00019",
            strParam,
            type,
            stateLiveData,
            subCollect
        )
    }

    /**
     * 档案延期
     */
    suspend fun getEntityDelay(
        data: EntityValidityRequestData
    ): Flow<DossierResultBean<String>> {
        // The body is parsed as GetEntityReportResponseData, but only dataState and msg reach the
        // result, and its data stays unset.
        var strParam = Gson().toJson(data)
        LogUtils.d("getEntityDelay param:$strParam")
        val type = object : TypeToken<GetEntityReportResponseData>() {}.type
        // The generic argument types the flow's responses at compile time, while the TypeToken
        // passes the same class at runtime.
        return executeMicroRequestWithoutCollect<GetEntityReportResponseData>(
            "A00031",
            strParam,
            type
        ).map {
            var result = DossierResultBean<String>()
            // Unlike the other Flow methods, success sets ret to 0 explicitly.
            if (it.dataState == DataState.STATE_SUCCESS) {
                result.ret = 0
                result.msg = it.msg
            } else {
                result.ret = -1
                // When the server sends no message on failure, a fixed failure text is used, so
                // callers always have a message to show.
                result.msg = it.msg ?: "档案延期失败"
            }
            return@map result
        }
    }

    /**
     * 获取 档案详情信息
     */
    suspend fun getEntityDetail(
        data: GetEntityDetailRequestData,
        stateLiveData: MicroStateLiveData<GetBedsideDetailResponseData>,
        subCollect: (MicroHttpResponse<GetBedsideDetailResponseData>) -> Unit
    ) {
        // The LiveData counterpart of getEntityDetail2, sent under its own request code.
        var strParam = Gson().toJson(data)
        LogUtils.d("getEntityDetail param:$strParam")
        val type = object : TypeToken<GetBedsideDetailResponseData>() {}.type
        executeMicroRequest(
            "A00020",
            strParam,
            type,
            stateLiveData,
            subCollect
        )
    }

    /**
     * 获取 档案详情信息
     */
    suspend fun getEntityDetail2(
        data: GetEntityDetailRequestData
    ): Flow<DossierResultBean<GetBedsideDetailResponseData>> {
        // Takes the same request object as getEntityDetail but sends it under a different code and
        // returns the outcome as a Flow.
        var strParam = Gson().toJson(data)
        LogUtils.d("getEntityDetail param:$strParam")
        val type = object : TypeToken<GetBedsideDetailResponseData>() {}.type
        return executeMicroRequestWithoutCollect<GetBedsideDetailResponseData>(
            "A00038",
            strParam,
            type
        ).map {
            // Success does not touch ret, so it keeps DossierResultBean's default value.
            var result = DossierResultBean<GetBedsideDetailResponseData>()
            if (it.dataState == DataState.STATE_SUCCESS) {
                // Data is set only when the parsed entity is non-null, so a successful result can
                // still carry no data.
                if (it.dataEntity != null) {
                    result.data = it.dataEntity
                }
            } else {
                result.ret = -1
            }
            // msg is copied on both branches, unlike getReport, which never copies it.
            result.msg = it.msg
            return@map result
        }
    }

    /**
     * 获取 档案 XTS 数据
     */
    suspend fun getEntityXts(
        data: EntityXtsRequestData,
        stateLiveData: MicroStateLiveData<String>,
        subCollect: (MicroHttpResponse<String>) -> Unit
    ) {
        var strParam = Gson().toJson(data)
        LogUtils.d("getEntityXTS param:$strParam")
        // The response is requested as a plain String, so no model parsing happens for this call.
        val type = object : TypeToken<String>() {}.type
        executeMicroRequest(
            "A00039",
            strParam,
            type,
            stateLiveData,
            subCollect
        )
    }

    /**
     * 修改档案
     */
    suspend fun getEntityUpdate(
        data: GetEntityUpdateRequestData,
        stateLiveData: MicroStateLiveData<CaseInfo>,
        subCollect: (MicroHttpResponse<CaseInfo>) -> Unit
    ) {
        // The updated record comes back parsed as CaseInfo through the LiveData path.
        var strParam = Gson().toJson(data)
        LogUtils.d("getEntityUpdate param:$strParam")
        val type = object : TypeToken<CaseInfo>() {}.type
        executeMicroRequest(
            "A00021",
            strParam,
            type,
            stateLiveData,
            subCollect
        )
    }

    /**
     * 提交 档案信息
     */
    suspend fun getEntityCommit(
        data: GetEntityCommitRequestData,
        systemId: String,
        stateLiveData: MicroStateLiveData<EntityCommitResponseData>,
        subCollect: (MicroHttpResponse<EntityCommitResponseData>) -> Unit
    ) {
        // Uses the same request code and request class as getEntityCommit2, but reports through
        // LiveData and subCollect instead of a Flow.
        var strParam = Gson().toJson(data)
        LogUtils.d("getEntityCommit param:$strParam")
        val type = object : TypeToken<EntityCommitResponseData>() {}.type
        executeMicroRequest(
            "A00024",
            strParam,
            type,
            stateLiveData,
            subCollect
        )
    }

    /**
     * 获取 档案存储时间信息
     */
    suspend fun getEntityStoreTimeAxjs(
        data: GetEntityStoreTimeAxjsRequestData,
        stateLiveData: MicroStateLiveData<Map<String, Any>>,
        subCollect: (MicroHttpResponse<Map<String, Any>>) -> Unit
    ) {
        var strParam = Gson().toJson(data)
        LogUtils.d("getEntityStoreTimeAxjs param:$strParam")
        // Capturing Map<String, Any> in the TypeToken hands the caller the raw key/value structure
        // of the response.
        val type = object : TypeToken<Map<String, Any>>() {}.type
        executeMicroRequest(
            "A00042",
            strParam,
            type,
            stateLiveData,
            subCollect
        )

    }


    /**
     * 提交 档案信息
     */
    suspend fun getEntityCommit2(
        data: GetEntityCommitRequestData
    ): Flow<DossierResultBean<Map<String, Map<String, Any>>>> {
        // The response is parsed as EntityCommitResponseData, yet the mapped result carries no
        // data: only ret and msg reach the caller.
        var strParam = Gson().toJson(data)
        LogUtils.d("getEntityCommit param:$strParam")
        val type = object : TypeToken<EntityCommitResponseData>() {}.type
        return executeMicroRequestWithoutCollect<EntityCommitResponseData>(
            "A00024",
            strParam,
            type
        ).map {
            // Logs the whole response object serialized back to JSON, under the same tag used for
            // the request parameter.
            LogUtils.d("getEntityCommit param:${Gson().toJson(it)}")
            var result = DossierResultBean<Map<String, Map<String, Any>>>()
            // On success ret keeps the DossierResultBean default; only a failure sets it to -1.
            if (it.dataState != DataState.STATE_SUCCESS) {
                result.ret = -1
            }
            // msg is copied from the response whatever the outcome.
            result.msg = it.msg
            return@map result
        }
    }

    /**
     * 获取市级云 住院病例详情
     */
    suspend fun getSZCloudInHospitalPatientDetail(
        data: GetSZCloudPatientDetailRequestData
    ): Flow<DossierResultBean<Map<String, Map<String, Any?>>>> {
        var strParam = Gson().toJson(data)
        LogUtils.d("getSZCloudInHospitalPatientDetail param:$strParam")
        // The parsed entity is only a wrapper; the caller receives its nested data map.
        val type = object : TypeToken<GetSZCloudPatientDetailResponseData>() {}.type
        return executeMicroRequestWithoutCollect<GetSZCloudPatientDetailResponseData>(
            "A00027",
            strParam,
            type
        ).map {
            LogUtils.d("getSZCloudInHospitalPatientDetail param:${Gson().toJson(it)}")
            var result = DossierResultBean<Map<String, Map<String, Any?>>>()
            result.msg = it.msg
            if (it.dataState == DataState.STATE_SUCCESS) {
                // Data is handed on only when both the entity and its data map are non-null, so a
                // successful result can still have no data.
                if (it.dataEntity != null && it.dataEntity?.data != null) {
                    result.data = it.dataEntity?.data
                }
            } else {
                result.ret = -1
            }
            return@map result
        }
    }

    /**
     * 获取生成的档案报告地址
     */
    suspend fun getReport(
        data: GetEntityReportRequestData
    ): Flow<DossierResultBean<String>> {
        var strParam = Gson().toJson(data)
        LogUtils.d("getSZCloudInHospitalPatientDetail param:$strParam")
        val type = object : TypeToken<GetEntityReportResponseData>() {}.type
        return executeMicroRequestWithoutCollect<GetEntityReportResponseData>(
            "A00029",
            strParam,
            type
        ).map {
            // msg is never copied here, so on failure callers see only ret = -1.
            var result = DossierResultBean<String>()
            if (it.dataState == DataState.STATE_SUCCESS) {
                // On success data is the entity's url, or an empty string when the entity or url
                // is null, so a success always carries a non-null string.
                result.data = it.dataEntity?.url ?: ""
            } else {
                result.ret = -1
            }
            return@map result
        }
    }
    /**
     * 获取超声报告地址
     */
    suspend fun getChaoshengReport(
        data: GetEntityChaoShengReportRequestData
    ): Flow<DossierResultBean<String>> {
        var strParam = Gson().toJson(data)
        LogUtils.d("getSZCloudInHospitalPatientDetail param:$strParam")
        val type = object : TypeToken<GetEntityReportResponseData>() {}.type
        return executeMicroRequestWithoutCollect<GetEntityReportResponseData>(
            "A00045",
            strParam,
            type
        ).map {
            var result = DossierResultBean<String>()
            if (it.dataState == DataState.STATE_SUCCESS) {
                // The same mapping as getReport: the url or an empty string on success, and ret =
                // -1 on failure.
                result.data = it.dataEntity?.url ?: ""
            } else {
                result.ret = -1
            }
            return@map result
        }
    }

    /**
     * 统计归档内容
     */
    suspend fun getStatistCal(
        apiCode: String,
        data: GetStatistiCalRequestData
    ): Flow<DossierResultBean<String>> {
        // The request code comes from apiCode, so one method can serve several statistics requests
        // that share this body and result shape.
        var strParam = Gson().toJson(data)
        LogUtils.d("getStatistCal param:$strParam")
        val type = object : TypeToken<String>() {}.type
        return executeMicroRequestWithoutCollect<String>(
            apiCode,
            strParam,
            type
        ).map {
            var result = DossierResultBean<String>()
            if (it.dataState == DataState.STATE_SUCCESS) {
                // Reads the response's data field rather than dataEntity; a null value becomes an
                // empty string.
                result.data = it.data ?: ""
            } else {
                result.ret = -1
            }
            return@map result
        }
    }

    /**
     * 删除
     */
    suspend fun entityDelete(
        data: EntityDeleteRequestData
    ): Flow<DossierResultBean<String>> {
        var strParam = Gson().toJson(data)
        LogUtils.d("entityDelete param:$strParam")
        // Reuses GetEntityReportResponseData as the parse type, though the mapping below never
        // reads the parsed entity.
        val type = object : TypeToken<GetEntityReportResponseData>() {}.type
        return executeMicroRequestWithoutCollect<GetEntityReportResponseData>(
            "A00030",
            strParam,
            type
        ).map {
            var result = DossierResultBean<String>()
            // A successful delete yields a result with default ret, msg and data; only a failure
            // fills in fields.
            if (it.dataState != DataState.STATE_SUCCESS) {
                result.ret = -1
                // The failure text comes from the exception's message rather than the server msg,
                // with a fixed text when there is no exception or no message.
                result.msg = it.exception?.message ?: "档案删除失败"
            }
            return@map result
        }
    }


}
