package com.dormera.lib_scoring_tool.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 正则校验
 */
object Zhengze {

    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"

    /**
     * An 18-digit resident ID number: area code, a real birth date (yyyyMMdd), sequence, and the
     * ISO 7064 MOD 11-2 check character. Null or anything else is false.
     */
    fun IDCardValidate(id: String?): Boolean {
        if (id == null || !Regex("[1-9]\\d{16}[0-9Xx]").matches(id)) return false
        try {
            SimpleDateFormat("yyyyMMdd", Locale.US).apply { isLenient = false }.parse(id.substring(6, 14))
        } catch (e: ParseException) {
            return false
        }
        val sum = (0 until 17).sumOf { (id[it] - '0') * WEIGHTS[it] }
        return CHECK_CODES[sum % 11] == id[17].uppercaseChar()
    }
}
