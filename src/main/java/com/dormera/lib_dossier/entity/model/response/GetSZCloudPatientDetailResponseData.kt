/*
 * Holds a nullable map whose values are themselves string-keyed maps of untyped values.
 */
package com.dormera.lib_dossier.entity.model.response

class GetSZCloudPatientDetailResponseData  {
    var data: Map<String, Map<String, Any?>>? = null
}
