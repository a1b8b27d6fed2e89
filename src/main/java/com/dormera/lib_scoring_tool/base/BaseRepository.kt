/*
 * Wraps network calls in cold Kotlin Flows that run on the IO dispatcher and turn every outcome
 * into a response object tagged with a DataState. The WithoutCollect builders only create the
 * flow. The collecting variants first post a loading state, then send successes to subCollect and
 * the LiveData, and turn failures into a toast before posting the error response. Micro requests
 * build their URL and params through APIHelper, post them through the micro service, check the err
 * code and decrypt the payload into typeOfT. Downloads stream a response body into a target chosen
 * from an IDowloadBuild, emitting progress, then success or error.
 */
package com.dormera.lib_scoring_tool.base

import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.JsonParseException
import com.dormera.lib_micro_api.core.APIHelper
import com.dormera.lib_micro_api.core.model.ParamData
import com.dormera.lib_scoring_tool.network.ApiException
import com.dormera.lib_scoring_tool.network.ApiManager
import com.dormera.lib_scoring_tool.network.DataState
import com.dormera.lib_scoring_tool.network.DossierTokenEntity
import com.dormera.lib_scoring_tool.network.HttpResponse
import com.dormera.lib_scoring_tool.network.MicroHttpResponse
import com.dormera.lib_scoring_tool.network.MicroStateLiveData
import com.dormera.lib_scoring_tool.network.StateLiveData
import com.dormera.lib_scoring_tool.network.decryptData
import com.dormera.lib_scoring_tool.network.download.DowloadStatus
import com.dormera.lib_scoring_tool.network.download.IDowloadBuild
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart
import org.json.JSONException
import retrofit2.HttpException
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InterruptedIOException
import java.io.OutputStream
import java.lang.reflect.Type
import java.net.ConnectException
import java.text.ParseException

/**
 * Declares no fields; each call keeps its response object inside the flow it builds, so one
 * instance can serve several requests at once.
 */
open class BaseRepository {
    /**
     * Wraps apiCode and paramStr into a ParamData<String> and delegates, so callers with a plain
     * string payload need not build ParamData themselves.
     */
    suspend fun <T> executeMicroRequest(
        apiCode: String,
        paramStr: String,
        typeOfT: Type,
        stateLiveData: MicroStateLiveData<T>?,
        subCollect: ((MicroHttpResponse<T>) -> Unit)? =null
    ){
        executeMicroRequest(ParamData<String>(apiCode, paramStr),typeOfT, stateLiveData,subCollect)
    }

    suspend fun <P, T> executeMicroRequest(
        paramData: ParamData<P>,
        typeOfT: Type,
        stateLiveData: MicroStateLiveData<T>?,
        subCollect: ((MicroHttpResponse<T>) -> Unit)? =null
    ){
        // getRequestData runs before the flow is built, outside its catch, so an exception here
        // reaches the caller directly instead of becoming STATE_ERROR.
        val apiData = APIHelper.getInstance().getRequestData(paramData)
        // The lambda is only invoked when the flow is collected, so the post happens on the IO
        // dispatcher.
        executeMicroRequest({
            LogUtils.d("executeMicroRequest")
            @Suppress("UNCHECKED_CAST") // Retrofit can't build a converter for a type variable; decryptData fills T
            (ApiManager.microApiService.microApiPost(apiData.apiUrl, apiData.params) as MicroHttpResponse<T>)
        }, typeOfT, stateLiveData,subCollect)
    }

    /**
     * Returns the cold flow without collecting it; nothing is sent until the caller collects.
     */
    suspend fun <T> executeMicroRequestWithoutCollect(
        apiCode: String,
        paramStr: String,
        typeOfT: Type
    ): Flow<MicroHttpResponse<T>> {
        return executeMicroRequestWithoutCollect(
            ParamData<String>(apiCode, paramStr),
            typeOfT
        )
    }

    suspend fun <P, T> executeMicroRequestWithoutCollect(
        paramData: ParamData<P>,
        typeOfT: Type
    ): Flow<MicroHttpResponse<T>> {
        // As in the collecting overload, request data is built eagerly, outside the flow's error
        // handling.
        val apiData = APIHelper.getInstance().getRequestData(paramData)
        return executeMicroRequestWithoutCollect({
            LogUtils.d("executeMicroRequestWithoutCollect")
            @Suppress("UNCHECKED_CAST") // Retrofit can't build a converter for a type variable; decryptData fills T
            (ApiManager.microApiService.microApiPost(apiData.apiUrl, apiData.params) as MicroHttpResponse<T>)
        }, typeOfT)
    }

    /**
     * Collects the flow and fans each result out to the LiveData, subCollect and toasts; it
     * suspends until the flow completes.
     */
    private suspend fun <T> executeMicroRequest(
        block: suspend () -> MicroHttpResponse<T>,
        typeOfT: Type,
        stateLiveData: MicroStateLiveData<T>?,
        subCollect: ((MicroHttpResponse<T>) -> Unit)? = null
    ) {
        executeMicroRequestWithoutCollect(block, typeOfT)
            .onStart {
                LogUtils.d("executeRequest:onStart")
                var baseResponse = MicroHttpResponse<T>()
                baseResponse.dataState = DataState.STATE_LOADING
                stateLiveData?.postValue(baseResponse)
            }
            .collect {
                // Compared by identity; only SUCCESS or ERROR responses come out of the builder,
                // so LOADING never reaches this branch.
                if (it.dataState === DataState.STATE_SUCCESS) {
                    LogUtils.d("executeRequest: collect")
                    subCollect?.invoke(it)
                    stateLiveData?.postValue(it)
                } else if (it.dataState === DataState.STATE_ERROR) {
                    val ex = it.exception
                    LogUtils.d("executeRequest:code  " + it.err)
                    // Checks go from transport errors to parse errors to server errors, and
                    // anything unmatched falls through to a generic toast that appends the
                    // exception message.
                    if (ex is HttpException) {
                        ToastUtils.showShort("网络错误")
                    } else if (ex is ConnectException) {
                        ToastUtils.showShort("连接服务器失败")
                    } else if (ex is InterruptedIOException) {
                        ToastUtils.showShort("连接超时")
                    } else if (ex is JsonParseException
                        || ex is JSONException
                        || ex is ParseException
                    ) {
                        ToastUtils.showShort("数据错误")
                    } else if (ex is ApiException) {
                        LogUtils.d("executeRequest:code  " + ex.code)
                        // An ApiException with code "3200" is posted as an error without showing
                        // any toast.
                        if (ex.code != "3200") {
                            ToastUtils.showShort(ex.message.toString())
                        }
                    } else {
                        ToastUtils.showShort("未知错误" + ex?.message)
                    }
                    // On error, subCollect is skipped; only the LiveData hears about the failure.
                    stateLiveData?.postValue(it)
                }
            }
    }

    suspend fun <T> executeMicroRequestWithoutCollect(
        block: suspend () -> MicroHttpResponse<T>,
        typeOfT: Type
    ): Flow<MicroHttpResponse<T>> {
        // Kept outside the flow so the catch block can reuse the response returned by block(); if
        // block() itself throws, the catch emits this empty initial instance marked as an error.
        var baseResponse = MicroHttpResponse<T>()
        return flow {
            baseResponse = block()
            LogUtils.d("executeMicroRequestWithoutCollect")
            // Marked successful before the code check; if the check throws, the catch overwrites
            // this with STATE_ERROR.
            baseResponse.dataState = DataState.STATE_SUCCESS
            // err "0" or "4003" continues to decryption; any other value, such as "1", throws
            // ApiException(err, msg), with an empty message when msg is null.
            if (baseResponse.err != "0" && baseResponse.err != "4003") {
                throw ApiException(baseResponse.err, baseResponse.msg ?: "")
            }
            //解密数据 处理数据
            baseResponse.decryptData(APIHelper.getInstance(), typeOfT)
            emit(baseResponse)
        }.flowOn(Dispatchers.IO).catch {
            LogUtils.d("executeMicroRequestWithoutCollect:code  " + baseResponse.err)
            it.printStackTrace()
            //出异常也要通知下层处理一下
            baseResponse.dataState = DataState.STATE_ERROR
            baseResponse.exception = it
            emit(baseResponse)
        }
    }

    /**
     * Same pipeline as the micro variant, but for HttpResponse: every ApiException shows a toast,
     * with no code exempted.
     */
    suspend fun <T> executeRequest(
        block: suspend () -> HttpResponse<T>,
        stateLiveData: StateLiveData<T>?,
        subCollect: ((HttpResponse<T>) -> Unit)? = null
    ) {

        executeRequestWithoutCollect(block)
            .onStart {
                var baseResponse = HttpResponse<T>()
                LogUtils.d("executeRequest:onStart")
                baseResponse.dataState = DataState.STATE_LOADING
                stateLiveData?.postValue(baseResponse)
            }
            .collect {
                if (it.dataState === DataState.STATE_SUCCESS) {
                    LogUtils.d("executeRequest: collect")
                    subCollect?.invoke(it)
                    stateLiveData?.postValue(it)
                } else if (it.dataState === DataState.STATE_ERROR) {
                    val ex = it.exception
                    LogUtils.d("executeRequest:code  " + it.code)
                    if (ex is HttpException) {
                        ToastUtils.showShort("网络错误")
                    } else if (ex is ConnectException) {
                        ToastUtils.showShort("连接服务器失败")
                    } else if (ex is InterruptedIOException) {
                        ToastUtils.showShort("连接超时")
                    } else if (ex is JsonParseException
                        || ex is JSONException
                        || ex is ParseException
                    ) {
                        ToastUtils.showShort("数据错误")
                    } else if (ex is ApiException) {
                        LogUtils.d("executeRequest:code  " + ex.code)
                        ToastUtils.showShort(ex.message.toString())
                    } else {
                        ToastUtils.showShort("未知错误" + ex?.message)
                    }
                    stateLiveData?.postValue(it)
                }
            }
        // Logged only after collect returns, which is when the single-emission flow has completed.
        LogUtils.d("executeRequest end")
    }

    suspend fun <T> executeRequestWithoutCollect(
        block: suspend () -> HttpResponse<T>
    ): Flow<HttpResponse<T>> {
        var baseResponse = HttpResponse<T>()
        return flow {
            baseResponse = block()
            LogUtils.d("executeRequest")
            baseResponse.dataState = DataState.STATE_SUCCESS
            // Only an exact "OK" counts as success; any other code, including null, throws.
            if (baseResponse.code != "OK") {
                //当结果code不为OK时抛出带message的异常
                throw ApiException(baseResponse.code, baseResponse.message ?: "")
            }
            emit(baseResponse)
        }.flowOn(Dispatchers.IO).catch {
            it.printStackTrace()
            // Every failure is emitted as STATE_ERROR; the collector toasts an HttpException.
            LogUtils.d("executeRequest:code  " + baseResponse.code)
            //出异常也要通知下层处理一下
            baseResponse.dataState = DataState.STATE_ERROR
            baseResponse.exception = it
            emit(baseResponse)
        }

    }

    /**
     * Emits whatever block returns; on failure it prints the stack trace and completes without
     * emitting, so collectors get neither a value nor an error.
     */
    suspend fun executeRequestTokenWithoutCollect(
        block: suspend () -> DossierTokenEntity
    ): Flow<DossierTokenEntity> {
        return flow {
            emit(block())
        }.flowOn(Dispatchers.IO).catch {
            it.printStackTrace()
        }
    }

    /**
     * The flow's element type only allows error events; it emits one when the body is null or
     * decoding throws, and the body is closed in finally on every path after it is obtained.
     */
    fun downloadImg(
        url: String,
        build: IDowloadBuild
    ): Flow<DowloadStatus.DowloadErron> {
        return flow {
            // Retrofit's Response.body() is null for non-successful responses, which the null
            // check below reports as an error.
            var body = ApiManager.apiService.downloadFile(url).body()
            if (body == null) {
                emit(DowloadStatus.DowloadErron(RuntimeException("下载出错")))
                return@flow
            }
            var total = body.contentLength()
            val mediaType = body.contentType().toString();
            val input = body.byteStream()
            try {
                val bitmap = BitmapFactory.decodeStream(input)
            } catch (e: Exception) {
                emit(DowloadStatus.DowloadErron(RuntimeException("下载出错 IO异常")))
                return@flow
            } finally {
                body.close()
            }
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Emits any number of progress events, then either one success or one error, and completes
     * early on error.
     */
    fun download(
        url: String,
        build: IDowloadBuild
    ): Flow<DowloadStatus> {
        return flow {
            var body = ApiManager.apiService.downloadFile(url).body()
            if (body == null) {
                emit(DowloadStatus.DowloadErron(RuntimeException("下载出错")))
                return@flow
            }
            try {
                var total = body.contentLength()
                val mediaType = body.contentType().toString();
                body.byteStream().use { input ->
                    val bis = BufferedInputStream(input, 0x2000)
                    // The output target is opened before any byte is read; if that fails, the
                    // original exception is emitted unwrapped.
                    val info = try {
                        dowloadBuildToOutputStream(build, mediaType);
                    } catch (e: Exception) {
                        emit(DowloadStatus.DowloadErron(e))
                        return@flow
                    }
                    // ops is null when contentResolver.openOutputStream returns null; the run
                    // branch then reports an error. use closes both streams whether copying
                    // finishes or throws.
                    info.ops?.use { ops ->
                        bis.use { input ->
                            var count = 0
                            var n: Int
                            var buff = ByteArray(0x2000)
                            while (input.read(buff, 0, buff.size).also { n = it } != -1) {
                                ops.write(buff, 0, n)
                                count += n
                                // Progress is cumulative bytes over contentLength, e.g. 4096 of
                                // 8192 gives 0.5; an unknown length (-1) gives 0. One event is emitted
                                // per chunk read.
                                emit(DowloadStatus.DowloadProcess(count.toLong(), total, if (total > 0) count / total.toFloat() else 0f))
                            }
                        }
                    } ?: run {
                        emit(DowloadStatus.DowloadErron(RuntimeException("下载出错")))
                        return@flow
                    }
                    // Success carries the content Uri when the target came from build.getUri, and
                    // otherwise a file Uri built from the target file.
                    info.uri?.let {
                        emit(DowloadStatus.DowloadSuccess(it))
                    }?:let {
                        emit(DowloadStatus.DowloadSuccess(Uri.fromFile(info.file)))
                    }
                }
            } catch (e: Exception) {
                // Any exception during reading or writing becomes a generic error event; the use
                // blocks have already closed the streams.
                emit(DowloadStatus.DowloadErron(RuntimeException("下载出错 IO异常")))
                return@flow
            }
        }.flowOn(Dispatchers.IO)
    }

    /**
     *  返回一个保存着网络数据流的输出文件流
     */
    private fun dowloadBuildToOutputStream(
        build: IDowloadBuild,
        mediaType: String
    ): DowloadInfo {
        // Targets are tried in a fixed order: an explicit dowloadFile, then a content Uri from
        // getUri, then a file in the app's filesDir.
        val context = build.context
        // getUri is called even when dowloadFile is set, in which case its result is ignored.
        val uri = build.getUri(mediaType)
        // 第一种 优先保存到指定文件
        build.dowloadFile?.let {
            return DowloadInfo(
                ops = FileOutputStream(it),
                file = it,
                uri = null
            )
        }
        uri?.let {
            return DowloadInfo(
                ops = context.contentResolver.openOutputStream(it),
                file = null,
                uri = it
            )
        }
        val parentPath = context.filesDir.toString()
        // 取namestr
        val nameStr = if (build.fileName.isNullOrBlank()) {
            "${System.currentTimeMillis()}${
                MimeTypeMap.getSingleton().getExtensionFromMimeType(mediaType.substringBefore(';').trim())?.let { ".$it" } ?: ""
            }"
        } else {
            build.fileName.toString()
        }
        val file = File(parentPath, nameStr)
        return DowloadInfo(ops = FileOutputStream(file), file = file, uri = null)
    }
    /**
     * Each path in dowloadBuildToOutputStream fills exactly one of file and uri, which download
     * uses to choose the success Uri.
     */
    private class DowloadInfo(val ops: OutputStream?, val file: File? = null, val uri: Uri? = null)
}
