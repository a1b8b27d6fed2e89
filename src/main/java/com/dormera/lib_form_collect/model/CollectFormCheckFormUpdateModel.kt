/*
 * Carries one mutable form id, with data-class equality and copy.
 */
package com.dormera.lib_form_collect.model

data class CollectFormCheckFormUpdateModel(var formId : String)
