/*
 * Wraps each service response that carries a string-keyed map into a result, copying the message
 * on every path. On success the map becomes the result's data, and otherwise ret is -2 with data
 * left unset.
 */
package com.dormera.lib_form_collect.repository

import com.dormera.lib_form_collect.model.FCResultBean
import com.dormera.lib_scoring_tool.network.DataState
import com.dormera.lib_scoring_tool.network.MicroHttpResponse
import kotlinx.coroutines.flow.FlowCollector

internal class GetFormItemDataCollector(private val collector: FlowCollector<FCResultBean<HashMap<String, Any>>>)
    : FlowCollector<MicroHttpResponse<HashMap<String, Any>>> {
    override suspend fun emit(value: MicroHttpResponse<HashMap<String, Any>>) {
        val result = FCResultBean<HashMap<String, Any>>()
        value.apply {
            result.msg = msg
            if (dataState == DataState.STATE_SUCCESS) {
                // A null entity gives null data, while an entity that is not a HashMap throws at
                // this cast.
                result.data = dataEntity as HashMap<String, Any>?
            } else {
                result.ret = -2
            }
            collector.emit(result)
        }
    }
}
