/*
 * Dispatches each MicroHttpResponse from LiveData to a callback chosen by dataState. On success it
 * passes the parsed dataEntity rather than the raw data string.
 */
package com.dormera.lib_scoring_tool.network

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.LogUtils

abstract class MicroStateObserver<T> : Observer<MicroHttpResponse<T>> {

    override fun onChanged(t: MicroHttpResponse<T>) {
        LogUtils.d("onChanged: ${t.dataState}")

        when (t.dataState) {
            DataState.STATE_LOADING -> onStart()
            DataState.STATE_SUCCESS -> onDataChange(t.dataEntity)
            DataState.STATE_EMPTY -> onDataEmpty()
            // FAILED or ERROR with no exception calls nothing; CREATE, COMPLETED, UNKNOWN and null
            // are ignored.
            DataState.STATE_FAILED, DataState.STATE_ERROR -> t.exception?.let { onError(it) }
            else -> {
            }
        }
    }

    open fun onStart() {}

    open fun onDataChange(data: T?) {}

    open fun onDataEmpty() {}

    open fun onError(e: Throwable) {}
}
