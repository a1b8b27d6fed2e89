/*
 * Holds the fields of a case commit request; callers may omit operationReason.
 */
package com.dormera.lib_dossier.entity.model.request

data class GetEntityCommitRequestData (
    var account: String,
    var uuCode: String,
    var caseUid: String,
    var status: String,
    var operationReason: String = ""
)
