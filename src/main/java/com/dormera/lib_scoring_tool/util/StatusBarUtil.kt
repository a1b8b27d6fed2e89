/*
 * Declares an empty class with no fields, methods or behaviour of its own.
 */
package com.dormera.lib_scoring_tool.util

class StatusBarUtil {
}
