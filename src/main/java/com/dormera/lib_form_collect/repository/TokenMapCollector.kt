/*
 * Forwards each token entity, unchanged and in arrival order, to the outer collector it wraps.
 */
package com.dormera.lib_form_collect.repository

import com.dormera.lib_scoring_tool.network.DossierTokenEntity

import kotlinx.coroutines.flow.FlowCollector

class TokenMapCollector(private val collector: FlowCollector<DossierTokenEntity>, private val outerThis: TokenMapFlow) : FlowCollector<DossierTokenEntity> {
    override suspend fun emit(value: DossierTokenEntity) {
        collector.emit(value)
    }


}
