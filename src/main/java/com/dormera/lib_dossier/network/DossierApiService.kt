/*
 * Retrofit endpoints for dossier data; getForm sends edition as a query parameter and suspends
 * until the HttpResponse arrives.
 */
package com.dormera.lib_dossier.network

import com.dormera.lib_scoring_tool.network.HttpResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface DossierApiService {

    @GET("")
    suspend fun getForm(@Query("edition") edition : String) : HttpResponse<String>

}
