// Stand-in for com.safframework.http.interceptor.AndroidLoggingInterceptor, written for this
// project from its callers alone (STRetrofitManager.kt calls build(false, true)). The real library
// is published on JitPack only, not in the registry this build uses.
// build() returns a pass-through okhttp3.Interceptor that logs the request line with
// android.util.Log when isDebug is true.
package com.safframework.http.interceptor

import android.util.Log
import okhttp3.Interceptor

object AndroidLoggingInterceptor {

    @JvmStatic
    @JvmOverloads
    fun build(
        isDebug: Boolean = true,
        hideVerticalLine: Boolean = false,
        requestTag: String = "Request",
        responseTag: String = "Response"
    ): Interceptor = Interceptor { chain ->
        val request = chain.request()
        if (isDebug) {
            val prefix = if (hideVerticalLine) "" else "│ "
            Log.d(requestTag, "$prefix${request.method} ${request.url}")
        }
        val response = chain.proceed(request)
        if (isDebug) {
            val prefix = if (hideVerticalLine) "" else "│ "
            Log.d(responseTag, "$prefix${response.code} ${request.url}")
        }
        response
    }
}
