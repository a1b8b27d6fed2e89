/*
 * Pairs a search key, empty by default, with a required input value.
 */
package com.dormera.lib_dossier.patient.model

data class PatientSearchBean(
    /**
     * key
     */
    var searchKey: String = "",

    /**
     * 输入值
     */
    var value: String
)
