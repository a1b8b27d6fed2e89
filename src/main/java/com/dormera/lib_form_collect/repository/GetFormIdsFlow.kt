/*
 * Adapts a flow of form-id service responses into a flow of form-id results. Each collect call
 * collects the source again through a new GetFormIdsCollector bound to that caller's collector.
 */
package com.dormera.lib_form_collect.repository

import com.dormera.lib_form_collect.model.FCResultBean
import com.dormera.lib_form_collect.model.FCGetFormResponseBean
import com.dormera.lib_scoring_tool.network.MicroHttpResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GetFormIdsFlow(
    private val source: Flow<MicroHttpResponse<FCGetFormResponseBean>>
)
    : Flow<FCResultBean<List<String>>> {
    override suspend fun collect(collector: FlowCollector<FCResultBean<List<String>>>) {
        source.collect(
            GetFormIdsCollector(
                collector = collector
            )
        )
    }
}
