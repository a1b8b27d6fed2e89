/*
 * Declares one form-encoded POST whose full or relative URL is given per call; each map entry
 * becomes a form field.
 */
package com.dormera.lib_scoring_tool.network

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface MicroApiService {
    /**
     * Micro: POST
     */
    @FormUrlEncoded
    @POST
    suspend fun microApiPost(
        /**
         * 动态注入的URL 可以使用主URL+子URL的形式
         * 如果是完整的子URL 则会优先继承子URL
         */
        @Url url: String,
        @FieldMap params: HashMap<String, String>
    ): MicroHttpResponse<Any>
}
