/*
 * A MutableLiveData that carries HttpResponse values of type T.
 */
package com.dormera.lib_scoring_tool.network

import androidx.lifecycle.MutableLiveData

class StateLiveData<T> : MutableLiveData<HttpResponse<T>>()
