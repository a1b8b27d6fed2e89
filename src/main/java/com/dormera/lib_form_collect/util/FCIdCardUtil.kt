/*
 * Reads birth date and sex from fixed positions of an 18-character ID number; shorter input gives
 * "" from both methods.
 */
package com.dormera.lib_form_collect.util

import com.dormera.lib_scoring_tool.util.TimeUtil

/**
 * 身份证工具
 */
object FCIdCardUtil {

    const val FC_SEX_MEN = "1"
    const val FC_SEX_WOMEN = "2"

    fun getBirthDate(idCardNumber: String): String {
        if (idCardNumber.length < 18) {
            return ""
        }

        // Indices 6 to 13 hold yyyyMMdd. They are rebuilt as yyyy-MM-dd and converted from local
        // time to UTC.
        val y = idCardNumber.substring(6, 10)
        val m = idCardNumber.substring(10, 12)
        val d = idCardNumber.substring(12, 14)
        val localDate = "$y-$m-$d"

        return TimeUtil.local2Utc(localDate, FCDateTimeUtil.DATE_FORMAT_TWO)
    }

    fun getSex(idCardNumber: String): String {
        if (idCardNumber.length < 18) {
            return ""
        }

        // Index 16 decides the result: an odd digit gives FC_SEX_MEN, an even digit FC_SEX_WOMEN,
        // and a non-digit "".
        val sccNumber = idCardNumber.substring(16, 17)
        val sccNumber2 = sccNumber.toIntOrNull() ?: return ""

        return if (sccNumber2 % 2 == 1) {
            // 奇数是男
            FC_SEX_MEN
        } else {
            FC_SEX_WOMEN
        }
    }

}
