package com.dormera.lib_form_collect.util

import android.content.Context

/**
 * Reads a JSON file of the app's assets as text.
 */
class JsonParser {

    /** The file's UTF-8 text, or "" when there is no context or no such file. */
    fun getJson(context: Context?, fileName: String): String {
        return try {
            context?.assets?.open(fileName)?.use { String(it.readBytes(), Charsets.UTF_8) } ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
