/*
 * Mutable holder of three nullable strings and a nullable map, all initially null.
 */
package com.dormera.lib_dossier.szcloud_import.model

class SZCouldPatientListInnerData {
    var group: String? = null
    var Source_Case_ID: String? = null
    var Separation_Time: String? = null
    var formData: Map<String, Any?>? = null
}
