/*
 * Maps each HTTP response to an integer status for the downstream collector. Only the data state
 * is read, so the response body never affects the value emitted.
 */
package com.dormera.lib_form_collect.repository

import com.dormera.lib_scoring_tool.network.DataState
import com.dormera.lib_scoring_tool.network.HttpResponse
import kotlinx.coroutines.flow.FlowCollector

internal class DeleteFileCollector(private val collector: FlowCollector<Int>) :
    FlowCollector<HttpResponse<String>> {
    override suspend fun emit(value: HttpResponse<String>) {
        value.apply {
            // 0 on success, -1 otherwise
            collector.emit(
                when (dataState) {
                    DataState.STATE_SUCCESS -> 0
                    else -> -1
                }
            )
        }
    }
}
