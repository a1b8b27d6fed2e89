package com.dormera.lib_scoring_tool.core.model

/**
 * One option of a radio or check-box control: `value` is stored (a scale's score), `label` shown.
 * An option that isn't `available` is hidden by the form rules.
 */
class Options {
    var value: String? = null
    var label: String? = null
    var desc: String? = null
    var available: Boolean = true

    val isAvailable: Boolean
        get() = available

    /** Pickers show an option by its label. */
    override fun toString(): String = label ?: ""
}
