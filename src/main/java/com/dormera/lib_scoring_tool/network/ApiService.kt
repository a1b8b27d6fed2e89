/*
 * Declares the Retrofit endpoints for form data. The form design comes back as a list and the form
 * structure as a raw string, both inside HttpResponse. A streaming GET fetches any URL as an
 * unbuffered body.
 */
package com.dormera.lib_scoring_tool.network

import com.dormera.lib_scoring_tool.core.model.FormDesignData

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The relative paths resolve against the Retrofit base URL.
 */
interface ApiService {

    /**
     * 表单设计表数据获取
     */
    @GET(ApiConstant.GET_FORM_DESIGN)
    suspend fun getFormDesign(
        @Query("formId") name: String
    ): HttpResponse<List<FormDesignData>>

    /**
     * 获取表结构
     */
    @GET(ApiConstant.GET_FORM_CONTROL)
    suspend fun getFormControl(
        @Query("edition") edition: String,
        @Query("formId") formId: String,
        @Query("account") account: String
    ): HttpResponse<String>

    /**
     * 文件下载 直接返回文件二进制流
     */
    @Streaming
    @GET
    suspend fun downloadFile(@Url url: String): Response<ResponseBody?>

}
