/*
 * Turns each upload HTTP response into a new result bean for the outer collector, copying only the
 * results list when the request succeeded.
 */
package com.dormera.lib_form_collect.repository

import com.dormera.lib_form_collect.model.FCResultWithCodeBean
import com.dormera.lib_scoring_tool.network.DataState
import com.dormera.lib_scoring_tool.network.HttpResponse

import kotlinx.coroutines.flow.FlowCollector

class UploadFilesMapCollector(
    private val collector: FlowCollector<FCResultWithCodeBean>,
    private val outerThis: UploadFilesMapFlow
) : FlowCollector<HttpResponse<FCResultWithCodeBean>> {
    override suspend fun emit(value: HttpResponse<FCResultWithCodeBean>) {
        // A new bean is made for every response, so a failure still emits an object whose results
        // keep the bean's default.
        val model:FCResultWithCodeBean=FCResultWithCodeBean()
        when (value.dataState) {
            DataState.STATE_SUCCESS -> {
                //这里注意是 results 不是result
                model.results=(value.data as FCResultWithCodeBean?)?.results
            }
            else -> { }
        }
        collector.emit(model)
    }
}
