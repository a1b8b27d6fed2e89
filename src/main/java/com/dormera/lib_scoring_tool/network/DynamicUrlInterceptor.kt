/*
 * Sends an OkHttp request to another server chosen per request. The scheme, host and port come
 * from a BaseUrl header, while the path and query stay as they were. A non-blank BaseUrl header is
 * removed before the request continues, even when it is malformed or leaves the URL unchanged.
 */
package com.dormera.lib_scoring_tool.network

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

class DynamicUrlInterceptor : Interceptor {

    companion object {
        const val URL_HEADER_TAG = "BaseUrl"
    }

    /**
     * 动态的URL切换 按请求头中的BaseUrl替换请求的scheme、host和port
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val originUrl = request.url

        val newRequestBuilder = request.newBuilder()

        // A missing or blank header skips all rewriting, and a blank one is also left on the
        // request.
        val urlHeaderTag = request.headers[URL_HEADER_TAG]
        if (!urlHeaderTag.isNullOrBlank()) {
            // remove old header tag
            newRequestBuilder.removeHeader(URL_HEADER_TAG)
            // A value that fails the regex, or that matches it but does not parse, goes to the
            // original URL, without the header.
            if (urlRegex.matches(urlHeaderTag.toString())) {
                val apiUri = urlHeaderTag.toString().toHttpUrlOrNull()
                // toHttpUrlOrNull fills in default ports, so an https value with no port compares
                // as 443; an identical scheme, host and port falls through to the plain proceed
                // below.
                if (apiUri != null && notSame(originUrl, apiUri)) {
                    //重构新的url
                    val newUrl = originUrl.newBuilder()
                        .scheme(apiUri.scheme)
                        .host(apiUri.host)
                        .port(apiUri.port)
                        .build()
                    return chain.proceed(newRequestBuilder.url(newUrl).build())
                }
            }
        }
        return chain.proceed(newRequestBuilder.build())
    }

    /**
     * Compares effective ports, so an explicit 443 and an implicit https port count as the same.
     */
    private fun notSame(originUrl: HttpUrl, apiUri: HttpUrl): Boolean {
        return originUrl.scheme != apiUri.scheme || originUrl.host != apiUri.host || originUrl.port != apiUri.port
    }
}
