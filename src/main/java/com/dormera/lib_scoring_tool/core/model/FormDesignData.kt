/*
 * Describes one form control or group node with its identity, names in two languages, layout,
 * parent link, display or skip rule settings and the captured result value. Every field is a
 * mutable var with a default, so a node can be built empty and filled in later. The isHaveRule
 * extension reads ruleType, logicalConjunction and ruleList together.
 */
package com.dormera.lib_scoring_tool.core.model

/**
 * As a data class, equals, hashCode and copy use every constructor property, so changing any var
 * changes equality.
 */
data class FormDesignData(
    var id: String? = null,
    var identifier: String? = null,
    var name: String? = null, //en
    var nameZh: String? = null,//zh
    var desc: String? = null,
    var controlOrder: String? = null,
    var colNumber: String? = null,
    var size: String? = null,
    var selectedControlType: String? = null,
    var nodeType: String? = null, //node类型， group的话才可以展开显示
    var formId: String? = null, //表单形成后的id
    var parentId: String? = null, //父级Id

    var privateAttr: String? = null, //隐藏或者禁用，收集，只展示

    var disabled: Boolean = false,

    var logicalConjunction: String? = null, //规则连接符；AND OR
    var ruleType: String? = null, //default SKIP DISPLAY

    var ruleList: List<FormRuleModel>? = null,

    var required: Boolean? = null,
    var dataValue: DataValueWithUnit? = null, //结果值

    var customGroup: String? = null,
    /**
     * 是否为动态组组件
     */
    var isDynamicInner: Boolean = false,

    /**
     * 动态组的名字
     */
    var dynamicTab: String? = null,
    var stOriginalIdentifier: String? = null,

    var isWarning: Boolean? = false, //默认赋值给的是false，检查多选组件是否存在冲突
    var isWarningStr: String? = "",
    var tableName: String? = null,
) {
}
