/*
 * Adapts a flow of raw string HTTP responses into a flow of form-id results. Each collect call
 * collects the source again through a fresh CheckFormUpdateCollector that falls back to the stored
 * form ids.
 */
package com.dormera.lib_form_collect.repository

import com.dormera.lib_form_collect.model.FCResultBean
import com.dormera.lib_scoring_tool.network.HttpResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CheckFormUpdateFlow(
    private val source: Flow<HttpResponse<String>>,
    private val formIds: List<String>
)
    : Flow<FCResultBean<List<String>>> {
    override suspend fun collect(collector: FlowCollector<FCResultBean<List<String>>>) {
        source.collect(
            CheckFormUpdateCollector(
                collector = collector,
                formIds = formIds
            )
        )
    }
}
