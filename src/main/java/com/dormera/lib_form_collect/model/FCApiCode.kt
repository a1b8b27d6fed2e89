/*
 * Holds two string API code constants, usable in annotations and in when branches.
 */
package com.dormera.lib_form_collect.model

object FCApiCode {
    const val GET_FORM_IDS = "A00023"
    const val ENTITY_CASEFORM = "A00032"
}
