/*
 * Flow start hook that only writes a debug log line and emits nothing.
 */
package com.dormera.lib_form_collect.core.manager

import com.blankj.utilcode.util.LogUtils

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Int>.generateDataOnStart(
) {
    LogUtils.d("generateData onStart")
}
