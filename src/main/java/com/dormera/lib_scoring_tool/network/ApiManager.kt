package com.dormera.lib_scoring_tool.network

object ApiManager {

    /**
     * Built lazily on first access, from the same Retrofit provider as microApiService.
     */
    val apiService: ApiService by lazy { RetrofitHelper.getInstance().retrofitProvider().create(ApiService::class.java) }

    val microApiService: MicroApiService by lazy { RetrofitHelper.getInstance().retrofitProvider().create(MicroApiService::class.java) }


}
