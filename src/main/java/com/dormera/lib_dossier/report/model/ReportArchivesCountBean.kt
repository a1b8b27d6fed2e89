/*
 * Data class of five string properties, where only paras may be null.
 */
package com.dormera.lib_dossier.report.model

data class ReportArchivesCountBean(
    var account: String,
    var uuCode: String,
    var projectID: String,
    var systemID: String,
    var paras: String?
)
