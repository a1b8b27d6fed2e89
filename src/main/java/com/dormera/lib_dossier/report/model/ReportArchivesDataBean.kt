/*
 * Holds one nullable count string that starts as "0" rather than null.
 */
package com.dormera.lib_dossier.report.model

class ReportArchivesDataBean {
    var count: String? = "0" //数字
}
