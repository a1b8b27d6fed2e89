/*
 * Request holder for an account, case, project and system; every field is required.
 */
package com.dormera.lib_dossier.entity.model.request

data class GetEntityStoreTimeAxjsRequestData(
    var account: String,
    var uuCode: String,
    var caseUid: String,
    var projectID: String,
    var systemID: String
)
