package com.dormera.lib_scoring_tool.core.model

/**
 * 打分表表单属性模型
 */
data class FormControlModel(var formDesignDataList: List<FormDesignData>, var edition: String)
