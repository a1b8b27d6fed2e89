/*
 * Converts each service response into a result listing the distinct, non-blank form ids taken from
 * the response's ';'-separated caseFormId, emitting one result per response. ret is -1 when a
 * successful response yields no ids, and -2 when the request failed, in which case data is left
 * unset.
 */
package com.dormera.lib_form_collect.repository

import android.text.TextUtils
import com.dormera.lib_form_collect.model.FCGetFormResponseBean
import com.dormera.lib_form_collect.model.FCResultBean
import com.dormera.lib_scoring_tool.network.DataState
import com.dormera.lib_scoring_tool.network.MicroHttpResponse
import kotlinx.coroutines.flow.FlowCollector

internal class GetFormIdsCollector(private val collector: FlowCollector<FCResultBean<List<String>>>)
    : FlowCollector<MicroHttpResponse<FCGetFormResponseBean>> {
    override suspend fun emit(value: MicroHttpResponse<FCGetFormResponseBean>) {
        val result = FCResultBean<List<String>>()
        value.apply {
            if (dataState == DataState.STATE_SUCCESS) {
                val formIds = arrayListOf<String>()
                val responseBean = dataEntity as FCGetFormResponseBean?
                // ids are separated by ';', duplicates and blanks are skipped
                responseBean?.caseFormId?.split(";")?.forEach {
                    // Order of first appearance is kept, so "a;b;a;" gives a and b.
                    if (!TextUtils.isEmpty(it) && !formIds.contains(it)) {
                        formIds.add(it)
                    }
                }
                result.data = formIds
                // A null bean or a null caseFormId also reaches this point with an empty list, so
                // it is reported as -1 too.
                if (formIds.isEmpty()) {
                    result.ret = -1
                }
            } else {
                result.ret = -2
            }
            collector.emit(result)
        }
    }
}
