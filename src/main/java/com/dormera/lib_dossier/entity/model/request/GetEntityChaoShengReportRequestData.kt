/*
 * Request body with login fields, system ID, case UID and client type; every field is a non-null,
 * mutable String.
 */
package com.dormera.lib_dossier.entity.model.request

data class GetEntityChaoShengReportRequestData(var account: String, var uuCode: String,//登录信息
                                               var systemID: String,//系统ID
                                               var caseUid: String,
                                               var clientType: String)//客户端类型
