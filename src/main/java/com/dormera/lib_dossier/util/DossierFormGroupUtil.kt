/*
 * Builds form group keys by appending a suffix to a system id: "0" for the create-patient form of
 * the current in-hospital system and "1" for other forms, so system "S" gives "S1".
 */
package com.dormera.lib_dossier.util

object DossierFormGroupUtil {

    private const val FORM_GROUP_END_CREATE_PATIENT = "0"   //创建病人的formGroup后缀
    private const val FORM_GROUP_END_COMMON = "1"           //其他的formGroup后缀

    fun getCreatePatientFormGroup(): String {
        return DossierSystemIdUtil.getCurProjectInHospitalSystemId() + FORM_GROUP_END_CREATE_PATIENT
    }

    fun getCommonFormGroup(systemId: String): String {
        return systemId + FORM_GROUP_END_COMMON
    }
}
