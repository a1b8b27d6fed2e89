/*
 * Option carrying display text, state and code; toString returns only Text1, so a list of options
 * shows its text.
 */
package com.dormera.lib_scoring_tool.model

data class TextOption(
    var Text1: String = "",
    var State: String = "",
    var Code: String = ""
) {
    override fun toString() : String {
        return Text1
    }
}
