package com.dormera.lib_form_collect.model

import com.dormera.lib_scoring_tool.core.model.FormRuleModel

/**
 * As a data class, equality compares every field, with ruleList compared by List equality.
 */
data class ItemRuleModel(
    val belongFormId: Int,//所属表单
    val identifier: String,//唯一标志  为rteId或布局id
    val logicalConjunction: String?,//逻辑连接 and or ''空字符串表示如果只有一个rule不需要组
    val ruleType: String,//如果是rteItem 则为ruleType 如果是布局则为ruleType-{groupBoxId} 如果是布局单个表单项则为ruleType-{groupBoxId}-{rteId}
    val ruleList: List<FormRuleModel>?,//规则集合
    val isFormRule: Boolean = false//是否是表单规则
)
