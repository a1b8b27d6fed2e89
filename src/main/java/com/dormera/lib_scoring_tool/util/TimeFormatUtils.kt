package com.dormera.lib_scoring_tool.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object TimeFormatUtils {

    private val PATTERNS = arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH", "yyyy-MM-dd", "yyyy-MM", "yyyy")

    /** The time of a shown date label (`yyyy[-MM[-dd[ HH[:mm[:ss]]]]]`), or 0 when it is none of them. */
    fun getTimeMillis(label: String?): Long {
        if (label.isNullOrEmpty()) return 0
        for (pattern in PATTERNS) {
            try {
                return SimpleDateFormat(pattern, Locale.CHINA).apply { isLenient = false }.parse(label)!!.time
            } catch (e: ParseException) {
                continue
            }
        }
        return 0
    }

    /** Whole hours from [start] to [end] (negative when end comes first). */
    fun getDisTimeHours(start: String?, end: String?): Long {
        return (getTimeMillis(end) - getTimeMillis(start)) / 3_600_000
    }
}
