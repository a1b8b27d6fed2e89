/*
 * Response envelope that exposes the patient-list page through a read-only data property.
 */
package com.dormera.lib_dossier.szcloud_import.model

class GetSZCouldPatientListResponseData() {
    var data: GetSZCouldPatientListData? =
        null// 住院患者信息
        private set
}
