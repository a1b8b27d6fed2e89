/*
 * Turns each HttpResponse pushed through LiveData into one of four callbacks chosen by its
 * dataState. Every callback is a no-op by default, so a subclass overrides only what it needs.
 */
package com.dormera.lib_scoring_tool.network

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.LogUtils

/**
 * 设计一个Observer提供给UI使用
 * 也就是所谓的 `LiveData helper`
 */

abstract class IStateObserver<T> : Observer<HttpResponse<T>> {

    override fun onChanged(t: HttpResponse<T>) {
        LogUtils.d("onChanged: ${t.dataState}")

        when (t.dataState) {
            DataState.STATE_LOADING -> onStart()  // 可在调用方等待加载成功后用以显示加载Dialog
            DataState.STATE_SUCCESS -> onDataChange(t.data)
            DataState.STATE_EMPTY -> onDataEmpty()
            // A failed or error state with no exception reaches no callback.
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
