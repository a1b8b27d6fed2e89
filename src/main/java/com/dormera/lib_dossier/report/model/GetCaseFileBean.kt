/*
 * Holds four nullable count fields as strings, all null until assigned.
 */
package com.dormera.lib_dossier.report.model

class GetCaseFileBean {
    var caseCount: String? = null //全部病历总数
    var caseCountMonth: String? = null //本月新增病历
    var followupCount: String? = null //全部随访总数
    var followupCountMonth: String? = null //本月随访数
}
