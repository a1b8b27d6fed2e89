/*
 * Pairs a form id and a state with item values keyed by string.
 */
package com.dormera.lib_form_collect.model

data class FCFormItemDatum (
    var formId : String,
    var formState : String,
    val itemDatum : HashMap<String, Any>
)
