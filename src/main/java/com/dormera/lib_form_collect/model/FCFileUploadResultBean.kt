/*
 * Holds one upload result as a success flag, a message, a name and untyped data.
 */
package com.dormera.lib_form_collect.model

data class FCFileUploadResultBean(
    val data: Any,
    val message: String,
    val name: String,
    val success: Boolean
)
