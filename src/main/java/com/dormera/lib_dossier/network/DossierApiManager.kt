/*
 * Gives one Retrofit-backed DossierApiService, created from RetrofitHelper's shared Retrofit on
 * first access, then reused.
 */
package com.dormera.lib_dossier.network

import com.dormera.lib_scoring_tool.network.RetrofitHelper

object DossierApiManager {

    val apiService : DossierApiService by lazy {
        RetrofitHelper.getInstance().retrofitProvider().create(DossierApiService::class.java)
    }

}
