/*
 * Mutable data holder pairing a form id with its state and content, all as strings.
 */
package com.dormera.lib_dossier.entity.model

data class DoFormItemInfoBean(var formId: String,//表单id
                              var formState: String,//表单状态
                              var formData: String)//表单内容
