/*
 * Carries account, user code, source type, dossier ID, project, sync document and message
 * identifiers, all as mutable non-null strings.
 */
package com.dormera.lib_dossier.entity.model.request

data class GetSZCloudPatientDetailRequestData(
    var account: String,
    var uuCode: String,
    var source_Type: String,
    var source_CASE_ID: String,//档案ID
    var projectID: String,
    var systemID: String,//同步单据号
    var caseUid: String//消息编号
)
