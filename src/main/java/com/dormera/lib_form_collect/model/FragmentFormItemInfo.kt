/*
 * Pairs a form ID with a parent ID as one value.
 */
package com.dormera.lib_form_collect.model

data class FragmentFormItemInfo(
    var formId:String,
    var parentId:String
)
