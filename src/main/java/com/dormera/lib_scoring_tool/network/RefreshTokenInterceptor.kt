/*
 * Passes each request on through a rebuilt copy and returns the response as received, with no
 * status check. A separate helper reads a response body as text without consuming it.
 */
package com.dormera.lib_scoring_tool.network

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response

import okio.Buffer
import okio.BufferedSource

class RefreshTokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = checkTokenExpired(chain)

    private fun isTokenExpired(proceed: Response): Boolean {
        // Only HTTP 401 counts as an expired token.
        return proceed.code == 401
    }

    private fun checkTokenExpired(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newBuilder = request.newBuilder()

        request.url.toString()

        return chain.proceed(newBuilder.build())
    }

    /**
     * Buffers the whole body and decodes a clone, so the body stays unread for later consumers.
     * The charset is UTF-8 unless the content type names one.
     */
    fun getResponseString(response: Response): String? {

        val responseBody = response.body
        val source: BufferedSource? = responseBody?.source()
        // Asking for Int.MAX_VALUE bytes loads the whole body, up to about 2 GB, into the source's
        // buffer.
        source?.request(Int.MAX_VALUE.toLong())
        // A response with no body throws a NullPointerException here.
        val buffer: Buffer = source!!.buffer()
        var charset: Charset = StandardCharsets.UTF_8
        val contentType: MediaType? = responseBody?.contentType()
        if (contentType != null) {
            charset = contentType.charset() ?: charset
        }
        val cloneBuffer = buffer.clone()
        return cloneBuffer.readString(charset)
    }
}
