/*
 * Gives a multi-type list adapter its item type; the form item defaults to null.
 */
package com.dormera.lib_form_collect.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dormera.lib_scoring_tool.model.FormItemBean

class FCDynamicItemBean(
    override val itemType: Int,//item类型
    val formItemBean: FormItemBean? = null, //表单实体条目
) : MultiItemEntity
