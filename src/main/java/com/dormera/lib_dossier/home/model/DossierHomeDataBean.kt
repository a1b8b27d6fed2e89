/*
 * Holds the home-screen counts of cases, patients and follow-ups as nullable strings; only the two
 * pending-upload counts start at "0", while the others stay null until assigned.
 */
package com.dormera.lib_dossier.home.model

class DossierHomeDataBean {

    /**
     * 病例数量
     */
    var caseCount: String? = null

    /**
     * 待上传病例数量
     */
    var upLoadCaseCount: String? = "0"

    /**
     * 患者数量
     */
    var patinetCount: String? = null

    /**
     * 未开始随访数量
     */
    var followupCount0: String? = null

    /**
     * 待上传随访数量
     */
    var upLoadFollowupCount: String? = "0"

    /**
     * 随访总记录数量
     */
    var followupCountAll: String? = null
}
