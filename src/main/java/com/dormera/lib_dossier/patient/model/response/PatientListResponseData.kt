/*
 * Outer wrapper for A00016 replies; patients sit at list.list, and both levels are nullable.
 */
package com.dormera.lib_dossier.patient.model.response

data class PatientListResponseData(
   var list:PatientInnerListData?
)
