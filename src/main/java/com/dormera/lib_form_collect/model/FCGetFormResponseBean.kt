/*
 * Holds a nullable case-form id, which stays null until it is set.
 */
package com.dormera.lib_form_collect.model

class FCGetFormResponseBean {
    var caseFormId: String? = null
}
