/*
 * Formats an age string as a whole number: "23.7" parses to 23.7 and truncates to "23", while null
 * or unparsable text gives an empty string.
 */
package com.dormera.lib_form_collect.util

object FCStringUtil {

    fun getFormatAge(age: String?): String {
        if (age == null) {
            return ""
        }
        try {
            val intAge = age.toDouble().toInt()
            return intAge.toString()
        } catch (e: Exception) {
            // 不做处理
        }
        return ""
    }

}
