/*
 * Mutable request holder for a case report, carrying clientType and type.
 */
package com.dormera.lib_dossier.entity.model.request

data class GetEntityReportRequestData(
    var account: String,
    var uuCode: String,
    var systemID: String,
    var caseUid: String,
    var clientType: String,
    var type: String
)
