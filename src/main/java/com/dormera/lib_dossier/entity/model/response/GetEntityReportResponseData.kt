/*
 * Holds the url of an entity report response; the url stays null unless it is set.
 */
package com.dormera.lib_dossier.entity.model.response

data class GetEntityReportResponseData(
    var url: String? = null
)
