/*
 * Wraps form-collection network calls and the local form cache in Kotlin flows. It covers form
 * designs, form ids, item data, update checks, tokens, and file upload, delete and download.
 * getFormsDesign fans out one flow per id through getFormWithCache, which serves the cached design
 * unless the id is listed for update, then gathers the designs with a status code. checkFormUpdate
 * reads cached editions to build ';'-joined id and edition strings before asking the server. Most
 * methods only build a flow from the base-repository helpers, so nothing is sent until the caller
 * collects it.
 */
package com.dormera.lib_form_collect.repository

import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dormera.lib_form_collect.app.LibFormCollect
import com.dormera.lib_form_collect.model.CollectFormControlModel
import com.dormera.lib_form_collect.model.FCGetFormResponseBean
import com.dormera.lib_form_collect.model.FCResultBean
import com.dormera.lib_form_collect.model.FCResultWithCodeBean
import com.dormera.lib_form_collect.model.GetFormIdsRequestData
import com.dormera.lib_form_collect.model.GetFormRequestData
import com.dormera.lib_form_collect.network.FormApiService
import com.dormera.lib_form_collect.network.FormCollectApiConstant
import com.dormera.lib_form_collect.util.CollectFormCacheUtil
import com.dormera.lib_scoring_tool.base.BaseRepository
import com.dormera.lib_scoring_tool.network.DataState
import com.dormera.lib_scoring_tool.network.DossierTokenEntity
import com.dormera.lib_scoring_tool.network.download.DowloadStatus
import com.dormera.lib_scoring_tool.network.download.IDowloadBuild
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * The constructor is private, so instances come only from getInstance in the companion.
 */
class FormRepository private constructor(private val apiService: FormApiService) : BaseRepository() {

    /**
     * 获取表单设计数据
     * @param formIds 表单id集合
     * @param needUpdateFormIds 需要更新的表单id集合，没在这个列表里的使用缓存，在这个列表里的不考虑缓存联网获取
     */
    suspend fun getFormsDesign(
        formIds: List<String>,
        needUpdateFormIds: List<String>
    ): Pair<Int, MutableList<CollectFormControlModel>> {
        // The list is filled only inside collect, which runs sequentially in the caller's
        // coroutine, while the upstream runs on IO because of flowOn.
        val results = mutableListOf<CollectFormControlModel>()
        LogUtils.d("getFormsDesign formIds:$formIds")
        // flatMapMerge runs the per-id flows concurrently, up to the library's default
        // concurrency, so results arrive in completion order rather than formIds order.
        formIds.asFlow().flatMapMerge { formId ->
            LogUtils.d("getFormsDesign flatMapMerge")
            getFormWithCache(formId, needUpdateFormIds)
        }
            .onStart { LogUtils.d("getFormsDesign onStart") }.flowOn(Dispatchers.IO)
            .onCompletion { cause -> LogUtils.d("getFormsDesign onCompletion cause:$cause") }
            .collect { pair -> pair.second?.let { results.add(it) } }
        LogUtils.d("getFormsDesign 2")
        // Any id without a model lowers the count, e.g. ids [a, b, c] with only two models back
        // gives 2 < 3 and code -1, though the two models are still returned.
        val code: Int = if (results.size < formIds.size) -1 else 0
        return Pair(code, results)
    }

    /**
     * 获取表单：不在更新列表中的表单使用缓存，在更新列表中的联网请求
     * @param formId 表单id
     * @param needUpdateFormIds 需要更新的表单id集合
     */
    private suspend fun getFormWithCache(
        formId: String,
        needUpdateFormIds: List<String>
    ): Flow<Pair<Int, CollectFormControlModel?>> {
        val accountId = LibFormCollect.getBaseCleverFormAccount()
        val model = CollectFormCacheUtil.getForm(formId)

        // A missing cache entry or empty edition is sent as "0.0".
        val edition = if (TextUtils.isEmpty(model?.edition)) {
            "0.0"
        } else {
            // model is non-null here because TextUtils.isEmpty returns true for null.
            model!!.edition
        }

        // 若此表单不在更新列表里，先从缓存里拿是否存在此表单，存在则返回缓存数据
        if (!needUpdateFormIds.contains(formId)) {
            // 不在更新列表里
            return flow { FormWithCacheFlowBlock(model)(this) }
        }

        // The envelope's edition decides between the cache and the new design, which is cached.
        return FormWithCacheMapFlow(executeRequestWithoutCollect {
            apiService.getForm(
                FormCollectApiConstant.GET_FORM,
                edition,
                formId,
                accountId
            )
        }, Ref.ObjectRef<String?>().also { it.element = edition }, model, formId)
    }

    suspend fun getFormItemData(data: GetFormRequestData): Flow<FCResultBean<HashMap<String, Any>>> {
        val json = Gson().toJson(data)
        LogUtils.d("getFormIds param:$json")
        // The TypeToken keeps the HashMap generic type for parsing, which a plain class reference
        // would lose to erasure.
        return GetFormItemDataFlow(executeMicroRequestWithoutCollect<HashMap<String, Any>>("A00032", json, object : TypeToken<HashMap<String, Any>>() {}.type))
    }

    suspend fun checkFormUpdate(formIds: List<String>): Flow<FCResultBean<List<String>>> {
        val accountId = LibFormCollect.getBaseCleverFormAccount()
        val data = StringBuilder()
        val edition = StringBuilder()
        val inputList: MutableList<String> = ArrayList()
        for (formId in formIds) {
            // Empty ids are skipped and never reach either builder.
            if (TextUtils.isEmpty(formId)) {
                continue
            }
            val formEdition = CollectFormCacheUtil.getFormEdition(formId)
            // Forms with a non-empty cached edition, "0.0" included, are sent. Ids and editions are
            // ';'-joined in step, e.g. "a;b" with "0.0;0.0".
            if (!TextUtils.isEmpty(formEdition)) {
                data.append(formId).append(";")
                edition.append(formEdition).append(";")
            } else {
                // Ids with no cached edition go into this list instead of the request.
                inputList.add(formId)
            }
        }
        // 去掉最后一个;
        if (data.length > 1 && data.endsWith(';')) {
            data.deleteCharAt(data.length - 1)
            edition.deleteCharAt(edition.length - 1)
        }
        LogUtils.d("checkFormUpdate edition:$edition, formIds:$data")
        // If no id had a cached edition, the method skips the network and emits success with an
        // empty list.
        if (TextUtils.isEmpty(data.toString())) {
            val result = FCResultBean<List<String>>()
            result.ret = 0
            result.data = ArrayList()
            return flow {
                emitEmptyResult(result)
            }
        }

        // The server answers the ids that need an update.
        return CheckFormUpdateFlow(executeRequestWithoutCollect {
            apiService.checkFormUpdate(
                FormCollectApiConstant.CHECK_FORM_UPDATE,
                edition.toString(),
                data.toString(),
                accountId
            )
        }, formIds)
    }


    suspend fun getFormIds(data: GetFormIdsRequestData): Flow<FCResultBean<List<String>>> {
        val json = Gson().toJson(data)
        LogUtils.d("getFormIds param:$json")
        // The ids come ';'-joined in caseFormId.
        return GetFormIdsFlow(executeMicroRequestWithoutCollect<FCGetFormResponseBean>("A00023", json, object : TypeToken<FCGetFormResponseBean>() {}.type))
    }

    suspend fun uploadFiles(username: String, sessionId: String, files: List<MultipartBody.Part>): Flow<FCResultWithCodeBean> {
        return executeRequestWithoutCollect {
            apiService.uploadfile(
                FormCollectApiConstant.UPLOAD_FILE,
                username,
                sessionId,
                files
            )
        }.map { response ->
            when (response.dataState) {
                // A missing body or any non-success state becomes an empty FCResultWithCodeBean,
                // so downstream never receives null.
                DataState.STATE_SUCCESS -> response.data ?: FCResultWithCodeBean()
                else -> FCResultWithCodeBean()
            }
        }
    }

    suspend fun getToken(username: String): Flow<DossierTokenEntity> {
        // The token goes through executeRequestTokenWithoutCollect, the token-specific request
        // helper, rather than the generic one.
        return TokenMapFlow(executeRequestTokenWithoutCollect {
            apiService.getToken(
                FormCollectApiConstant.GET_TOKEM,
                username
            )
        })
    }

    suspend fun deleteFile(username: String, sessionId: String, fileName: RequestBody): Flow<Int> {
        return executeRequestWithoutCollect {
            apiService.deleteFile(
                FormCollectApiConstant.DELETE_IMG,
                username,
                sessionId,
                fileName
            )
        }.map { response ->
            if (response.dataState == DataState.STATE_SUCCESS) 0 else -1
        }
    }

    /**
     * This method is not suspend, since it only hands the URL and a DownloadFileBuild for the
     * target path to the base download flow.
     */
    fun downloadFile(fileUrl: String, filePath: String): Flow<DowloadStatus> {
        return download(fileUrl, DownloadFileBuild(filePath))
    }

    companion object {

        @Volatile
        private var instance: FormRepository? = null

        fun getInstance(apiService: FormApiService) =
            instance ?: synchronized(this) {
                // The second check inside the lock stops two threads from each creating a
                // repository; once set, later apiService arguments are ignored.
                instance ?: FormRepository(apiService).also { instance = it }
            }
    }

}
