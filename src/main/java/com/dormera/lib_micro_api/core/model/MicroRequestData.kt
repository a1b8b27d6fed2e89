/*
 * Pairs a target API URL with its string-to-string request parameters.
 */
package com.dormera.lib_micro_api.core.model

data class MicroRequestData(
    var apiUrl: String,
    var params: HashMap<String, String>
)
