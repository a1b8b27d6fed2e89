/*
 * Collecting this flow collects the upstream token flow through a forwarding TokenMapCollector, so
 * every value passes through unchanged.
 */
package com.dormera.lib_form_collect.repository

import com.dormera.lib_scoring_tool.network.DossierTokenEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TokenMapFlow(
    private val flow: Flow<DossierTokenEntity>
) : Flow<DossierTokenEntity> {

    override suspend fun collect(collector: FlowCollector<DossierTokenEntity>) {
        flow.collect(TokenMapCollector(collector, this))
    }

}
