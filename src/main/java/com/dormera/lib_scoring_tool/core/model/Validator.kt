package com.dormera.lib_scoring_tool.core.model

/**
 * A control's input check: `value` is the pattern, `errorExplain` the message shown when it fails.
 */
class Validator {
    var value: String? = null
    var errorExplain: String? = null
}
