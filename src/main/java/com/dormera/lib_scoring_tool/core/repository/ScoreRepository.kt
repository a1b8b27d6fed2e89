/*
 * Sends scoring-tool requests through an ApiService and reports their results through state
 * LiveData objects and optional callbacks. Form design and form control calls go straight to
 * ApiService methods via executeRequest. User info and score requests follow a second path: the
 * request object is serialized to JSON with Gson, logged, wrapped in a ParamData with a request
 * code, and passed with a target Type to executeMicroRequest. One shared instance is handed out by
 * getInstance.
 */
package com.dormera.lib_scoring_tool.core.repository

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dormera.lib_micro_api.core.model.ParamData
import com.dormera.lib_scoring_tool.base.BaseRepository
import com.dormera.lib_scoring_tool.core.model.FormDesignData
import com.dormera.lib_scoring_tool.model.STUserBean
import com.dormera.lib_scoring_tool.model.request.GetUserInfoRequestData
import com.dormera.lib_scoring_tool.model.request.ScoreAddRequestData
import com.dormera.lib_scoring_tool.model.request.ScoreRequestData
import com.dormera.lib_scoring_tool.model.response.ScoreResponseData
import com.dormera.lib_scoring_tool.network.ApiService
import com.dormera.lib_scoring_tool.network.HttpResponse
import com.dormera.lib_scoring_tool.network.MicroHttpResponse
import com.dormera.lib_scoring_tool.network.MicroStateLiveData
import com.dormera.lib_scoring_tool.network.StateLiveData

/**
 * The private constructor means callers can only get an instance through getInstance.
 */
class ScoreRepository private constructor(private val apiService: ApiService) : BaseRepository() {

    /**
     * 获取表单设计信息
     * */
    suspend fun getFormDesign(
        formId: String,
        stateLiveData: StateLiveData<List<FormDesignData>>,
        subCollect: ((HttpResponse<List<FormDesignData>>) -> Unit)? = null
    ) {
        // The ApiService call is passed as a lambda, not invoked here, so executeRequest decides
        // when it runs.
        executeRequest({ apiService.getFormDesign(formId) }, stateLiveData, subCollect)
    }

    /**
     * 获取表单控制信息
     * */
    suspend fun getFormControl(
        edition: String,
        formId: String,
        account: String,
        stateLiveData: StateLiveData<String>,
        subCollect: ((HttpResponse<String>) -> Unit)? = null
    ) {
        executeRequest({ apiService.getFormControl(edition, formId, account) }, stateLiveData, subCollect)
    }

    /**
     * 获取用户信息
     * */
    suspend fun getUserInfo(
        data: GetUserInfoRequestData,
        stateLiveData: MicroStateLiveData<STUserBean>? = null,
        subCollect: ((MicroHttpResponse<STUserBean>) -> Unit)? = null
    ) {
        val jsonData = Gson().toJson(data)
        LogUtils.d("jsonData:$jsonData")
        // Each micro request differs only in this code string, the request body and the response
        // Type.
        val paramData = ParamData("A00010", jsonData)
        // An anonymous TypeToken subclass yields a java.lang.reflect.Type that executeMicroRequest
        // can use to parse the response body.
        val type = object : TypeToken<STUserBean>() {}.type
        executeMicroRequest(paramData, type, stateLiveData, subCollect)
    }

    /**
     * 新增评分
     * */
    suspend fun addScore(
        data: ScoreAddRequestData,
        stateLiveData: MicroStateLiveData<ScoreResponseData>? = null,
        subCollect: ((MicroHttpResponse<ScoreResponseData>) -> Unit)? = null
    ) {
        val jsonData = Gson().toJson(data)
        LogUtils.d("addScore jsonData:$jsonData")
        val paramData = ParamData("A00005", jsonData)
        val type = object : TypeToken<ScoreResponseData>() {}.type
        executeMicroRequest(paramData, type, stateLiveData, subCollect)
    }

    /**
     * 修改评分
     * */
    suspend fun modifyScore(
        data: ScoreRequestData,
        stateLiveData: MicroStateLiveData<ScoreResponseData>? = null,
        subCollect: ((MicroHttpResponse<ScoreResponseData>) -> Unit)? = null
    ) {
        val jsonData = Gson().toJson(data)
        LogUtils.d("modifyScore jsonData:$jsonData")
        val paramData = ParamData("A00006", jsonData)
        val type = object : TypeToken<ScoreResponseData>() {}.type
        executeMicroRequest(paramData, type, stateLiveData, subCollect)
    }

    /**
     * 获取评分详情
     * */
    suspend fun getScoreDetail(
        data: ScoreRequestData,
        stateLiveData: MicroStateLiveData<ScoreResponseData>? = null,
        subCollect: ((MicroHttpResponse<ScoreResponseData>) -> Unit)? = null
    ) {
        val jsonData = Gson().toJson(data)
        LogUtils.d("modifyScore jsonData:$jsonData")
        val paramData = ParamData("A00008", jsonData)
        val type = object : TypeToken<ScoreResponseData>() {}.type
        executeMicroRequest(paramData, type, stateLiveData, subCollect)
    }

    companion object {
        @Volatile
        private var instance: ScoreRepository? = null

        /**
         * The apiService argument is only used on the first call; later calls return the existing
         * instance and ignore it.
         */
        fun getInstance(apiService: ApiService): ScoreRepository {
            return instance ?: synchronized(this) {
                // The second null check runs inside the lock, so two threads that both saw null
                // cannot each create a repository.
                instance ?: ScoreRepository(apiService).also { instance = it }
            }
        }

    }
}
