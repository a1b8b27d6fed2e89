/*
 * Builds each URL once, when the object is first used, by joining a base URL from LibFormCollect
 * with a path. The base URLs therefore have to be set before that first use, and later changes to
 * them are not picked up.
 */
package com.dormera.lib_form_collect.network

import com.dormera.lib_form_collect.app.LibFormCollect

object FormCollectApiConstant {
    val GET_FORM = LibFormCollect.BASE_CLEVER_FORM_URL + "/SdcCore/Clever/GetForm"
    val CHECK_FORM_UPDATE = LibFormCollect.BASE_CLEVER_FORM_URL + "/SdcCore/Clever/CheckFormUpdate"
    val UPLOAD_FILE = LibFormCollect.BASE_CLEVER_UPLOAD_FILE_URL + "/clever-app-design/form-data/file/upload"
    val PRIVIEW_IMG = LibFormCollect.BASE_CLEVER_UPLOAD_FILE_URL + "/clever-app-design/form-data/file/preview"
    val DELETE_IMG = LibFormCollect.BASE_CLEVER_UPLOAD_FILE_URL + "/clever-app-design/form-data/file/delete"
    val GET_TOKEM = LibFormCollect.BASE_CLEVER_FORM_URL + "/SdcCore/Clever/GetToken1"
}
