package com.dormera.lib_form_collect.model

import com.dormera.lib_scoring_tool.core.model.Options

/**
 * checkState is var so it can be toggled in place while option stays fixed.
 */
data class FCCheckBoxItemBean(
    val option: Options, //选项
    var checkState : Int//选中状态  1:选中  其他:未选中
)
