/*
 * Holds two mutable, non-null string fields, uucode and pid, both required.
 */
package com.dormera.lib_dossier.entity.model.request

data class GetStatistiCalRequestData(
    var uucode: String,
    var pid: String
)
