/*
 * Collecting this flow yields one result bean per upload response. Each bean is built by an
 * UploadFilesMapCollector that wraps the downstream collector.
 */
package com.dormera.lib_form_collect.repository

import com.dormera.lib_form_collect.model.FCResultWithCodeBean
import com.dormera.lib_scoring_tool.network.HttpResponse

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UploadFilesMapFlow(private val flow: Flow<HttpResponse<FCResultWithCodeBean>>) : Flow<FCResultWithCodeBean> {

    override suspend fun collect(collector: FlowCollector<FCResultWithCodeBean>) {
        flow.collect(UploadFilesMapCollector(collector, this))
    }

}
