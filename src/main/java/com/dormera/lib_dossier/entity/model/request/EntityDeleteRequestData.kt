/*
 * Request body with the login account and uuCode, plus the case UID and project ID.
 */
package com.dormera.lib_dossier.entity.model.request

data class EntityDeleteRequestData(var account: String, var uuCode: String,//登录信息
                                   var caseUid: String,//实体流水号
                                   var projectID: String)//项目ID
