/*
 * Collecting this flow yields (code, model) pairs instead of string HTTP responses. Each response
 * is translated by a FormWithCacheMapCollector that reads this object's edition, cache and form
 * id.
 */
package com.dormera.lib_form_collect.repository

import com.dormera.lib_form_collect.model.CollectFormControlModel
import com.dormera.lib_scoring_tool.network.HttpResponse

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FormWithCacheMapFlow(
    private val flow: Flow<HttpResponse<String>>,
    val edition: Ref.ObjectRef<String?>,
    val formCache: CollectFormControlModel?,
    val formId: String
) : Flow<Pair<Int, CollectFormControlModel?>> {

    override suspend fun collect(collector: FlowCollector<Pair<Int, CollectFormControlModel?>>) {
        flow.collect(FormWithCacheMapCollector(collector, this))
    }

}
