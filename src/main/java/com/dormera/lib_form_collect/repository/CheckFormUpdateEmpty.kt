/*
 * Lets a form-id result collector emit a ready-made result bean, such as an empty one, in a single
 * call.
 */
package com.dormera.lib_form_collect.repository

import com.dormera.lib_form_collect.model.FCResultBean
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<FCResultBean<List<String>>>.emitEmptyResult(
    emptyResultBean: FCResultBean<List<String>>
) {
    this.emit(emptyResultBean)
}
