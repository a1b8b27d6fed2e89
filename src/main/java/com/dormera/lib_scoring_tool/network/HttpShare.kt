/*
 * Builds the OkHttp client with fixed timeouts and two interceptors, and defines the pattern that
 * DynamicUrlInterceptor checks BaseUrl headers against.
 */
package com.dormera.lib_scoring_tool.network

import android.util.Log

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

fun generateOkHttpClient(): OkHttpClient {
    val builder = OkHttpClient.Builder()
        //设置超时时间
        .connectTimeout(5000, TimeUnit.MILLISECONDS)
        .readTimeout(20000, TimeUnit.MILLISECONDS)
        .writeTimeout(30000, TimeUnit.MILLISECONDS)
        //添加拦截器
        .addInterceptor(DynamicUrlInterceptor())

    // Interceptors run in the order added, so this logger sees the request after the BaseUrl
    // rewrite and header removal.
    val httpLoggingInterceptor = HttpLoggingInterceptor {
        Log.i("HttpRequest", it)
    }
    // BASIC logs only request and response lines; bodies are neither logged nor buffered.
    httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
    builder.addInterceptor(httpLoggingInterceptor)

    return builder.build()
}

/**
 * Requires only "://" followed by non-space text, with an optional http or https before it; full
 * parsing is left to toHttpUrlOrNull.
 */
val urlRegex: Regex = Regex("(http|https)?://(\\S)+")
