/*
 * Data class of five non-null strings; equality and hashCode compare all five.
 */
package com.dormera.lib_dossier.report.model

data class ReportUploadRequestData(
    var uNickName: String,
    var uuCode: String,
    var userToken: String,
    var acEdition: String,
    var caseUids: String
)
