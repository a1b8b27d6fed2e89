/*
 * Adds a rule-presence check for form nodes and fixed identifiers for the built-in groups.
 */
package com.dormera.lib_scoring_tool.core.model

/**
 * Returns true only when ruleType and logicalConjunction are both set and ruleList has at least
 * one entry.
 */
fun FormDesignData.isHaveRule(): Boolean {
    if (ruleType != null) {
        if (logicalConjunction == null) return false
        if (ruleList == null || ruleList?.isEmpty() == true) return false
        return true
    }
    return false
}

const val FORM_CUSTOM_GROUP_PREFIX = "_custom_group_"
const val FORM_IDENTIFIER_ROOT_GROUP = "item"
const val FORM_IDENTIFIER_QUESTION_GROUP = "item_2"
const val FORM_IDENTIFIER_RESULT_GROUP = "item_3"
