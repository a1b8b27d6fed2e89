/*
 * Flow collector that only logs each emitted Int, as the formId of generated data, at debug level.
 */
package com.dormera.lib_form_collect.core.manager

import com.blankj.utilcode.util.LogUtils

import kotlinx.coroutines.flow.FlowCollector

class GenerateDataCollector : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        LogUtils.d("generateData collect formId:$value")
    }
}
