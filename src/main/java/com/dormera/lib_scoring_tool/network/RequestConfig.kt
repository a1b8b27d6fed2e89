/*
 * Holds mutable settings for building requests: a base URL, an optional OkHttp client, and lists
 * of extra Retrofit call-adapter and converter factories, each starting empty.
 */
package com.dormera.lib_scoring_tool.network

import okhttp3.OkHttpClient
import retrofit2.CallAdapter
import retrofit2.Converter

data class RequestConfig(
    var baseUrl: String = "",
    var client: OkHttpClient? = null,
    /**
     * 自定义请求适配器
     */
    var customCallAdapter: MutableList<CallAdapter.Factory> = mutableListOf(),
    /**
     * 自定义转换器适配器
     */
    var customConvertAdapter: MutableList<Converter.Factory> = mutableListOf()
)
