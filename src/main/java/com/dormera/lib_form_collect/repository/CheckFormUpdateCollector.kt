/*
 * Turns each raw HTTP response into a result holding a list of form ids and passes it to the
 * wrapped downstream collector, one result per upstream value. On success with data, the body is
 * parsed with Gson and the model's ';'-separated formId is split into non-empty ids. On any other
 * path the ids given at construction are returned instead, with ret marking which case occurred.
 */
package com.dormera.lib_form_collect.repository

import android.text.TextUtils
import com.google.gson.Gson
import com.dormera.lib_form_collect.model.CollectFormCheckFormUpdateModel
import com.dormera.lib_form_collect.model.FCResultBean
import com.dormera.lib_scoring_tool.network.DataState
import com.dormera.lib_scoring_tool.network.HttpResponse
import kotlinx.coroutines.flow.FlowCollector

internal class CheckFormUpdateCollector(
    private val collector: FlowCollector<FCResultBean<List<String>>>,
    private val formIds: List<String>
)
    : FlowCollector<HttpResponse<String>> {
    override suspend fun emit(value: HttpResponse<String>) {
        val result = FCResultBean<List<String>>()
        // ret stays 0 only when the ids came from the response, since every fallback branch
        // overwrites it.
        result.ret = 0
        val finaFormIds = arrayListOf<String>()
        value.apply {
            if (dataState == DataState.STATE_SUCCESS) {
                if (value.data != null) {
                    try {
                        val bean = Gson().fromJson(
                            value.data as String?,
                            CollectFormCheckFormUpdateModel::class.java
                        )
                        // For example, "a;;b;" splits into a, an empty string, b and another empty
                        // string, so a and b are kept; unlike GetFormIdsCollector, duplicates are
                        // not removed here.
                        bean.formId.split(";").forEach {
                            if (!TextUtils.isEmpty(it)) {
                                finaFormIds.add(it)
                            }
                        }
                    } catch (e: Exception) {
                        // response could not be parsed: fall back to the requested ids
                        result.ret = -1
                        // Clearing drops any ids added before the exception, so the fallback list
                        // is never mixed with parsed ones.
                        finaFormIds.clear()
                        finaFormIds.addAll(formIds)
                    }
                } else {
                    // success without data: fall back to the requested ids
                    result.ret = -2
                    finaFormIds.clear()
                    finaFormIds.addAll(formIds)
                }
            } else {
                // request failed: fall back to the requested ids
                result.ret = -3
                finaFormIds.clear()
                finaFormIds.addAll(formIds)
            }
            // data is set on every path, so downstream always gets a non-null list.
            result.data= finaFormIds
            collector.emit(result)
        }
    }
}
