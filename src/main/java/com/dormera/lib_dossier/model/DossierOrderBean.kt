/*
 * A mutable sort option that holds a key, a display label and an integer sort-type code.
 */
package com.dormera.lib_dossier.model

data class DossierOrderBean(
    var key: String = "",
    var label: String = "",
    var sortType: Int = 0
)
