/*
 * Holds list query fields with size and number; paras and order default to null, so callers may
 * omit them.
 */
package com.dormera.lib_dossier.entity.model.request

data class GetEntityListRequestData(
    var account: String,
    var uuCode: String,
    var size: Int,
    var number: Int,
    var systemID: String,
    var projectID: String,
    var paras: String? = null,
    var order: String? = null,
)
