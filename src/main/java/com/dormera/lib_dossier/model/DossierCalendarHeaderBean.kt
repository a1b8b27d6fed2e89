/*
 * Holds a single mutable label string, which is empty by default.
 */
package com.dormera.lib_dossier.model

data class DossierCalendarHeaderBean(
    var label: String = ""
)
