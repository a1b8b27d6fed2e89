package com.dormera.lib_scoring_tool.network

object ApiManager {

    /**
     * Created on each access from the Retrofit provider's current Retrofit, as microApiService is, so
     * a later base URL or client takes effect.
     */
    val apiService: ApiService get() = createService()

    val microApiService: MicroApiService get() = createService()


}
