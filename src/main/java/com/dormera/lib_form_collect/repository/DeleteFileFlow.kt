/*
 * Adapts a flow of HTTP responses into a flow of integer statuses by collecting the source through
 * a DeleteFileCollector.
 */
package com.dormera.lib_form_collect.repository

import com.dormera.lib_scoring_tool.network.HttpResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DeleteFileFlow(private val source: Flow<HttpResponse<String>>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(DeleteFileCollector(collector))
    }
}
