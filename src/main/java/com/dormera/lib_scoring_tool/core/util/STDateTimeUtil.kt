/*
 * Turns stored UTC date-time strings into local strings at the precision named by the item's
 * design attribute. It also pads second-precision ISO strings ending in Z with zero milliseconds.
 */
package com.dormera.lib_scoring_tool.core.util

import android.text.TextUtils
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.TimeUtil

object STDateTimeUtil {
    fun getLocalDateTime(itemBean: FormItemBean, data: String?): String {
        if (data == null) {
            return ""
        }
        var formatStr = ""
        // Without a design attribute or time accuracy, the raw data is returned unchanged.
        val timeAccuracy = itemBean.designAttr?.timeAccuracy ?: return data
        // Units are checked from finest to coarsest, so accuracy text naming several units picks
        // the finest; "年月日" gives "yyyy-MM-dd".
        if (timeAccuracy.contains("秒")) {
            formatStr = "yyyy-MM-dd HH:mm:ss"
        } else if (timeAccuracy.contains("分")) {
            formatStr = "yyyy-MM-dd HH:mm"
        } else if (timeAccuracy.contains("时")) {
            formatStr = "yyyy-MM-dd HH"
        } else if (timeAccuracy.contains("日")) {
            formatStr = "yyyy-MM-dd"
        } else if (timeAccuracy.contains("月")) {
            formatStr = "yyyy-MM"
        } else if (timeAccuracy.contains("年")) {
            formatStr = "yyyy"
        }
        // Accuracy text with none of the known units leaves the data unconverted.
        if (TextUtils.isEmpty(formatStr)) {
            return data
        }
        return TimeUtil.utc2Local(data, formatStr)
    }

    /**
     * 示例 2024-10-05T21:00:00Z 补全为 2024-10-05T21:00:00.000Z
     */
    fun repairDateTime(value: String?): String? {
        var newValue = value
        if (value == null) {
            return null
        }
        // Any other length, such as a 24-character value that already has milliseconds, is
        // returned as given.
        if (value.length == 20) {
            if (value.endsWith("Z")) {
                newValue = value.substring(0, 19) + ".000Z"
            }
        }
        return newValue
    }
}
