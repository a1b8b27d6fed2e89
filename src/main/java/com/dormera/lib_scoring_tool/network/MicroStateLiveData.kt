/*
 * A MutableLiveData for MicroHttpResponse values, matching MicroStateObserver.
 */
package com.dormera.lib_scoring_tool.network

import androidx.lifecycle.MutableLiveData

class MicroStateLiveData<T> : MutableLiveData<MicroHttpResponse<T>>()
