/*
 * Builds OkHttp clients for the Retrofit services and wraps strings as JSON request bodies.
 * genericOkClient is the client RetrofitHelper falls back to. Both builders read
 * LibScoringTool.logSwitch once, when the client is built, so a client keeps the logging choice it
 * was built with.
 */
package com.dormera.lib_scoring_tool.network

import android.util.Log
import com.dormera.lib_scoring_tool.app.LibScoringTool
import com.safframework.http.interceptor.AndroidLoggingInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

internal object STRetrofitManager {

    /**
     * Connect, read and write each wait up to ten minutes before failing.
     */
    fun genericOkClient(): OkHttpClient {
        //log相关
        val interceptor = HttpLoggingInterceptor { message ->
            Log.d("httplog", "httpLog:" + message)
        }
        //log打印级别,BODY可以打印请求和响应的所有参数,header,body等
        interceptor.level = HttpLoggingInterceptor.Level.BODY

        val loggingInterceptor = AndroidLoggingInterceptor.build(false, true)
        //初始化okhttpclient,添加我们的拦截器 设置链接超时时长为x分钟
        val builder = OkHttpClient.Builder().connectTimeout(10, TimeUnit.MINUTES)
            .readTimeout(10, TimeUnit.MINUTES)
            .writeTimeout(10, TimeUnit.MINUTES)

        // Only when the switch is on does every request and response, headers and bodies included,
        // go to Logcat under the tag httplog.
        if (LibScoringTool.logSwitch) {
            builder.addInterceptor(interceptor)
        }

        return builder.build()
    }

    /**
     * Behaves the same as genericOkClient, since 600 seconds is the same ten minutes.
     */
    fun genericOkClientReport(): OkHttpClient {
        //log相关
        val interceptor = HttpLoggingInterceptor { message ->
            Log.d("httplog", "httpLog:" + message)
        }
        //log打印级别,BODY可以打印请求和响应的所有参数,header,body等
        interceptor.level = HttpLoggingInterceptor.Level.BODY

        val loggingInterceptor = AndroidLoggingInterceptor.build(false, true)
        //初始化okhttpclient,添加我们的拦截器 设置链接超时时长为x秒
        val builder = OkHttpClient.Builder().connectTimeout(600, TimeUnit.SECONDS)
            .readTimeout(600, TimeUnit.SECONDS)
            .writeTimeout(600, TimeUnit.SECONDS)

        if (LibScoringTool.logSwitch) {
            builder.addInterceptor(interceptor)
        }

        return builder.build()
    }

    /**
     * Sends the string unchanged, labelled as UTF-8 JSON; its content is not checked.
     */
    fun String.toJsonRequestBody(): RequestBody =
        this.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
}
