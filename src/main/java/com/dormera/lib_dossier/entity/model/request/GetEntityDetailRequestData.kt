/*
 * Mutable request holder naming an account, case, form group and system.
 */
package com.dormera.lib_dossier.entity.model.request

data class GetEntityDetailRequestData(
    var account: String,
    var uuCode: String,
    var caseUid: String,
    var formGroup: String,
    var systemID: String
)
