/*
 * Wraps an API code with an optional payload of any type T.
 */
package com.dormera.lib_micro_api.core.model

data class ParamData<T>(
    var apiCode: String,
    var data: T?
)
