/*
 * Holds date pattern constants and UTC-to-local conversions that delegate to TimeUtil and
 * STDateTimeUtil. It also has a form-item formatter that picks its output pattern from the item's
 * checked accuracy. Some paths first pass the string through CollectFormUtil.repairDateTimeTwo
 * before it is parsed with the UTC pattern.
 */
package com.dormera.lib_form_collect.util

import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.dormera.lib_scoring_tool.core.util.STDateTimeUtil
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.TimeUtil

/**
 * 日期工具
 */
object FCDateTimeUtil {

    const val DATE_FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss"
    const val DATE_FORMAT_TWO = "yyyy-MM-dd"
    const val DATE_FORMAT_THREE = "yyyy-MM-dd HH:mm"
    const val DATE_FORMAT_FOUR = "yyyy/MM/dd HH:mm"
    const val DATE_FORMAT_ONE = "yyyy/MM/dd"
    const val DATE_FORMAT_FIVE = "yyyy.MM.dd"
    const val DATE_FORMAT_SIX = "yyyy年MM月dd日"
    /**
     * UTC pattern with a literal T and Z and three millisecond digits.
     */
    const val DATE_FORMAT_UTC = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    fun getLocalDateTime(itemBean: FormItemBean, data: String?): String? {
        return STDateTimeUtil.getLocalDateTime(itemBean, data)
    }

    fun utc3Local(
        src: String?,
        localFormat: String = DATE_FORMAT_DEFAULT,
    ): String? {
        LogUtils.d("utc2Local, src:$src, localFormat:$localFormat")
        // Unlike utc2Local, this reformats through string2String with DATE_FORMAT_UTC as the
        // source pattern.
        return TimeUtil.string2String(src, DATE_FORMAT_UTC, localFormat)
    }

    fun utc2Local(
        src: String?,
        localFormat: String = DATE_FORMAT_DEFAULT,
    ): String? {
        return TimeUtil.utc2Local(src, localFormat)
    }

    /**
     * 先修正 utc 时间字符串，再转为本地时间
     */
    fun utc2Local_2(
        src: String?,
        localFormat: String = DATE_FORMAT_DEFAULT,
    ): String? {
        return utc2Local(CollectFormUtil.repairDateTimeTwo(src), localFormat)
    }


    fun utc2TimeMillis(src: String?): Long {
        // Returns -1 for null or empty input, so callers can tell a missing value from a parsed
        // time.
        if (TextUtils.isEmpty(src)) return -1
        return TimeUtils.string2Millis(CollectFormUtil.repairDateTimeTwo(src), DATE_FORMAT_UTC)
    }

    fun getLocalDateTime2(itemBean: FormItemBean, data: String?): String? {
        // Only null gives ""; an empty string goes on to the accuracy check.
        if (null == data) {
            return ""
        }

        var format = ""
        // Example: accuracy "日" gives "yyyy-MM-dd". Null, "", "不限制" and "分" all give minute
        // precision.
        when (itemBean.designAttr?.checkedAccuracy) {
            null, "", "不限制", "分" -> format = DATE_FORMAT_THREE
            "秒" -> format = DATE_FORMAT_DEFAULT
            "时" -> format = "yyyy-MM-dd HH"
            "日" -> format = DATE_FORMAT_TWO
            "月" -> format = "yyyy-MM"
            "年" -> format = "yyyy"
        }
        // An accuracy outside the listed values leaves format empty, and the raw string is
        // returned unconverted.
        if (TextUtils.isEmpty(format)) {
            return data
        }

        return TimeUtil.utc2Local(data, format)
    }

}
