/*
 * Request body holding only the login account and uuCode, both non-null.
 */
package com.dormera.lib_dossier.entity.model.request

data class GetCaseFileCounttRequestData(var account: String, var uuCode: String)
