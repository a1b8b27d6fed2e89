/*
 * Request body with login fields, project and system IDs and a validity end time; caseUid alone
 * may be null.
 */
package com.dormera.lib_dossier.entity.model.request

data class EntityValidityRequestData(var account: String, var uuCode: String,//登录信息
                                     var projectID: String,//项目ID
                                     var systemID: String,//系统ID
                                     var caseUid: String?,//案件ID
                                     var validity_end_datetime: String)//有效期结束时间
