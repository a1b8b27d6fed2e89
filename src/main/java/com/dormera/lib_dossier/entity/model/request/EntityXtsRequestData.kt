/*
 * Request body with the login account and uuCode, plus a case UID.
 */
package com.dormera.lib_dossier.entity.model.request

data class EntityXtsRequestData(var account: String, var uuCode: String,//登录信息
                                var caseUid: String)//案件ID
