/*
 * Holds a unit with its range, plus flags that mark unit validation errors.
 */
package com.dormera.lib_scoring_tool.core.model

class FormUnit {
    var range: Range? = null
    var unit: String? = null

    /**
     * false 不是错误
     */
    var unitNullError: Boolean = false
    var unitDuplicatError: Boolean = false
}
