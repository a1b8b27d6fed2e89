/*
 * Holds the caseCreat field of the import-check reply, which can be read but only set privately.
 */
package com.dormera.lib_dossier.szcloud_import.model

class GetInHospitalImportCheckResponseData() {
    var caseCreat: String? = null
        private set
}
