/*
 * Models a micro API reply: Err and Msg, a Data string, and a DataEntity filled from it. dataState
 * and exception are set locally, not by the server. decryptData passes data through
 * apiHelper.decryptApiData, stores the result back in data, then parses it with Gson into the
 * requested type.
 */
package com.dormera.lib_scoring_tool.network

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.dormera.lib_micro_api.core.APIHelper

import java.lang.reflect.Type

class MicroHttpResponse<T> {

    /**
     * 此两个变量为MicroApi必须返回结构 暴露开来便于解析
     */

    @SerializedName("Err")
    var err: String? = null
    @SerializedName("Msg")
    var msg: String? = null


    /**
     * 下面的变量为内部内容 仅库内使用
     */

    @Deprecated("un use")
    var Key: String? = null

    @Deprecated("un use")
    var ReqCode: String? = null

    @SerializedName("Data")
    var data: String? = null
    @SerializedName("DataEntity")
    var dataEntity: T? = null

    var dataState: DataState? = null
    var exception: Throwable? = null

    @Deprecated("un use")
    var success: Boolean = false
}

/**
 * 解密 将data赋值给dataEntity
 */
fun <T> MicroHttpResponse<T>.decryptData(apiHelper: APIHelper, typeOfT: Type): Int {
    try {
        data = apiHelper.decryptApiData(data)
        LogUtils.d("decryptData:$data")
        // typeOfT must carry the full generic type, for example from a TypeToken, because T is
        // erased at runtime.
        dataEntity = Gson().fromJson(data, typeOfT)
        return 0
    } catch (e: Exception) {
        LogUtils.e("decryptData error ${e.message}")
    }
    // -1 reports any failure; 0 means both steps completed.
    return -1
}
