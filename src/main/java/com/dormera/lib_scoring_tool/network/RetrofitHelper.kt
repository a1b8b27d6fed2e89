package com.dormera.lib_scoring_tool.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the one Retrofit that every service of the libraries is created from: the base URL set
 * at start-up, Gson, and the default OkHttp client unless another has been set for a while.
 */
class RetrofitHelper private constructor() {

    private var baseUrl: String = ""
    private var newClient: OkHttpClient? = null
    private var retrofit: Retrofit? = null

    @Synchronized
    fun setBaseUrl(url: String) {
        baseUrl = url
        retrofit = null
    }

    /** Uses [client] for the Retrofit built from now on; null goes back to the default client. */
    @Synchronized
    fun setNewRetrofitProvider(client: OkHttpClient?) {
        newClient = client
        retrofit = null
    }

    @Synchronized
    fun retrofitProvider(): Retrofit = retrofit ?: Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(newClient ?: STRetrofitManager.genericOkClient())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .also { retrofit = it }

    companion object {
        private val instance = RetrofitHelper()

        @JvmStatic
        fun getInstance(): RetrofitHelper = instance
    }
}

/**
 * Reified T supplies the Class object; Retrofit's create only accepts interface types.
 */
internal inline fun <reified T> createService(): T = RetrofitHelper.getInstance().retrofitProvider().create(T::class.java)
