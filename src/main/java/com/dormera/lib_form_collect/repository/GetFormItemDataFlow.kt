/*
 * Adapts a flow of map-carrying service responses into a flow of map results. Each collect call
 * collects the source again through a new GetFormItemDataCollector.
 */
package com.dormera.lib_form_collect.repository

import com.dormera.lib_form_collect.model.FCResultBean
import com.dormera.lib_scoring_tool.network.MicroHttpResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GetFormItemDataFlow(
    private val source: Flow<MicroHttpResponse<HashMap<String, Any>>>
)
    : Flow<FCResultBean<HashMap<String, Any>>> {
    override suspend fun collect(collector: FlowCollector<FCResultBean<HashMap<String, Any>>>) {
        source.collect(
            GetFormItemDataCollector(
                collector = collector
            )
        )
    }
}
