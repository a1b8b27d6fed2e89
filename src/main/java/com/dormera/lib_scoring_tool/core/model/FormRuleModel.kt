/*
 * Models one rule condition that links the control it belongs to with the control it depends on
 * and the value to compare.
 */
package com.dormera.lib_scoring_tool.core.model

class FormRuleModel {
    var belongFormId: Int = 0
    var type: Int = 0
    var ruleValue: String? = null //规则值
    var dependFormId: Int = 0
    var dependControlType: String? = null
    var belongControlIdentifier: String? = null
    var dependControlIdentifier: String? = null
    var comparisonDataId: Int = 0

    var otherInfo: String? =
        null //其他参数

    /**
     * Shows only three fields with no separator after the labels, so ruleValue "5", dependFormId 3
     * and type 1 print as ruleValue5 dependFormId3  type1.
     */
    override fun toString(): String {
        return "ruleValue" +
                "" + ruleValue + " dependFormId" + dependFormId + "  type" + type
    }
}
