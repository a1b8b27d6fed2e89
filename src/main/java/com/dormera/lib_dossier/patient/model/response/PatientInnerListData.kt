/*
 * One list of patients plus a count held as a string; both may be null.
 */
package com.dormera.lib_dossier.patient.model.response

import com.dormera.lib_dossier.patient.model.DossierPatientBean

data class PatientInnerListData(
    var list : List<DossierPatientBean>?,
    var count : String? = null
)
