package com.dormera.lib_scoring_tool.network

/**
 * Reified T supplies the Class object; Retrofit's create only accepts interface types.
 */
internal inline fun <reified T> createService(): T = RetrofitHelper.instance.retrofitProvider().create(T::class.java)
