/*
 * Retrofit declarations for the form service calls, all written as suspend functions. Each method
 * takes its full address through @Url, which overrides the Retrofit base URL, so callers pass the
 * constants from FormCollectApiConstant. The form and update-check calls identify the target by
 * edition, form id and account. The upload and delete calls send the username and session id as
 * headers.
 */
package com.dormera.lib_form_collect.network

import com.dormera.lib_form_collect.model.FCResultWithCodeBean
import com.dormera.lib_scoring_tool.network.DossierTokenEntity
import com.dormera.lib_scoring_tool.network.HttpResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

interface FormApiService {

    /**
     * The username goes out as a query parameter, and the response is parsed straight into
     * DossierTokenEntity rather than wrapped in HttpResponse.
     */
    @GET
    suspend fun getToken(
        @Url url : String,
        @Query("username") value: String,
    ): DossierTokenEntity

    @GET
    suspend fun getForm(
        @Url url : String,
        @Query("edition") edition: String,
        @Query("formId") formId: String,
        @Query("account") account: String
    ): HttpResponse<String>

    @GET
    suspend fun checkFormUpdate(
        @Url url : String,
        @Query("edition") edition: String,
        @Query("formId") formId: String,
        @Query("account") account: String
    ): HttpResponse<String>

    /**
     * Each part in the list becomes one section of the multipart request.
     */
    @Multipart
    @POST
    suspend fun uploadfile(
        @Url url : String,
        @Header("username") username: String,
        @Header("_sessionId") token: String,
        @Part files: List<MultipartBody.Part>
    ) : HttpResponse<FCResultWithCodeBean>

    /**
     * The body is a raw RequestBody, so the caller sets its content type and how the file name is
     * encoded.
     */
    @POST
    suspend fun deleteFile(
        @Url url : String,
        @Header("username") username: String,
        @Header("_sessionId") token: String,
        @Body fileName: RequestBody
    ) : HttpResponse<String>
}
