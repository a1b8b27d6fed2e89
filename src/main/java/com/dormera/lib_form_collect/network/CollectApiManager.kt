/*
 * Creates one Retrofit implementation of FormApiService from RetrofitHelper's Retrofit instance on
 * first access and reuses it after that.
 */
package com.dormera.lib_form_collect.network

import com.dormera.lib_scoring_tool.network.RetrofitHelper

object CollectApiManager {
    val apiService: FormApiService by lazy {
        RetrofitHelper.getInstance().retrofitProvider().create(FormApiService::class.java)
    }
}
