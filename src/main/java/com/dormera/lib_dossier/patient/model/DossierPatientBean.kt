/*
 * Holds one patient row that DossierMyPatientAdapter reads. Every field except the row number and
 * fileTag is a nullable string.
 */
package com.dormera.lib_dossier.patient.model

class DossierPatientBean {


    var UID: String? = null


    var PATIENT_ID: String? = null


    var NAME: String? = null


    var SEX_NAME: String? = null


    var ID_TYPE_CODE: String? = null


    var ID_TYPE_NAME: String? = null


    var ID_NUMBER: String? = null
    var NATIONALITY_CODE: String? = null
    var NATIONALITY_NAME: String? = null


    var AGE: String? = null

    var AGE_UNITS: String? = null

    var PagerAutoRowNumber = 0

    var HEALTH_CARE_FACILITY: String? = null

    var CREATORID: String? = null

    var CREATETIME: String? = null

    var EDITORID: String? = null

    var EDITORNAME: String? = null

    var CREATORNAME: String? = null

    var EDITTIME: String? = null

    /**
     * Starts as an empty list, not null.
     */
    var fileTag: List<Boolean> = ArrayList()
}
