/*
 * Toggles values in a string selection list and parses a JSON string array back into such a list.
 */
package com.dormera.lib_scoring_tool.core.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object CheckBoxDataUtil {
    /**
     * Adds the value if absent, otherwise removes it; only a null value returns false and leaves
     * the list unchanged.
     */
    fun setResult(list: ArrayList<String>, value: String?): Boolean {
        if (value == null) {
            return false
        }
        if (!list.contains(value)) {
            list.add(value)
        } else {
            list.remove(value)
        }
        return true
    }

    fun getResult(data: String?): ArrayList<String> {
        return try {
            // Null, malformed or JSON-null input yields an empty list, never null.
            Gson().fromJson(data, object : TypeToken<ArrayList<String>>() {}.type) ?: ArrayList()
        } catch (e: Exception) {
            ArrayList()
        }
    }
}
