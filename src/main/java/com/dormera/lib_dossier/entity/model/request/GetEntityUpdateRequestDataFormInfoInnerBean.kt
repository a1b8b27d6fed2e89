/*
 * Holds the dossier form's contents as one mutable list of form item beans under a single formInfo
 * field.
 */
package com.dormera.lib_dossier.entity.model.request

import com.dormera.lib_dossier.entity.model.DoFormItemInfoBean

data class GetEntityUpdateRequestDataFormInfoInnerBean(
    var formInfo: MutableList<DoFormItemInfoBean>,// 档案表单内容
)
