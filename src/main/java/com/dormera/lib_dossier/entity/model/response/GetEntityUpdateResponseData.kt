/*
 * Holds an optional case record together with an untyped bedside map.
 */
package com.dormera.lib_dossier.entity.model.response

data class GetEntityUpdateResponseData(
    var caseInfo: CaseInfo? = null,
    var bedside: Map<String, Any?>? = null,
)
