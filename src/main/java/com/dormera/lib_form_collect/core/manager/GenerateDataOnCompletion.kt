/*
 * Flow completion hook that logs the throwable's message, or "no error" when e is null.
 */
package com.dormera.lib_form_collect.core.manager

import com.blankj.utilcode.util.LogUtils

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Int>.generateDataOnCompletion(e: Throwable?) {
    LogUtils.d("generateData onCompletion e.msg:" + (e?.message ?: "no error"))
}
