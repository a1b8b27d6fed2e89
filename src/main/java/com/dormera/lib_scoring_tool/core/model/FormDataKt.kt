/*
 * Reports whether a form has a full rule setup: conjunction, type and non-empty rules.
 */
package com.dormera.lib_scoring_tool.core.model

/**
 * 当前是否有规则判断的处理
 */
fun FormData.isHaveRule(): Boolean {
    if (this.logicalConjunction != null && this.ruleType != null && !this.ruleList.isNullOrEmpty()) {
        return true
    } else {
        return false
    }
}
