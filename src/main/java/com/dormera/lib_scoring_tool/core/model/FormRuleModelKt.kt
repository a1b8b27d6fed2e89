/*
 * Defines the string values used in a node's ruleType and logicalConjunction fields.
 */
package com.dormera.lib_scoring_tool.core.model

const val RULE_TYPE_DEFAULT = "default"
const val RULE_TYPE_SKIP = "SKIP"
const val RULE_TYPE_DISPLAY = "DISPLAY"

const val LOGICAL_CONJUNCTION_AND = "AND"
const val LOGICAL_CONJUNCTION_OR = "OR"
