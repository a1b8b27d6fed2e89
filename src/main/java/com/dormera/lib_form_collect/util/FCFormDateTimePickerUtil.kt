/*
 * Maps a form item's accuracy string to wheel picker modes. It also turns a stored UTC date string
 * into the wheel picker's date and date-time entities. Both entity builders convert the string
 * with TimeUtil.utc2Local, parse it back to milliseconds with the UTC pattern, and then read each
 * calendar field from those milliseconds. Null or empty input gives null from both builders.
 */
package com.dormera.lib_form_collect.util

import android.text.TextUtils
import com.blankj.utilcode.util.TimeUtils
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.entity.DatimeEntity
import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity
import com.dormera.lib_scoring_tool.util.TimeUtil
import java.util.Calendar

/**
 * 时间工具
 */
object FCFormDateTimePickerUtil {

    /**
     * Only "月" and "年" give 1. Any other accuracy, null and "" included, gives 0.
     */
    fun getDateMode(checkedAccuracy: String?): Int {
        // dateMode: 0:表示年月日，1:表示年月
        return if (checkedAccuracy == "月" || checkedAccuracy == "年") {
            1
        } else {
            0
        }
    }

    fun getTimeMode(checkedAccuracy: String?): Int {
        // timeMode: 0:表示时分  1:表示时分秒
        return if (checkedAccuracy == "秒") {
            1
        } else {
            0
        }
    }

    fun getDatimeEntity(formDate: String?): DatimeEntity? {
        return if (!TextUtils.isEmpty(formDate)) {
            // The converted string is parsed again with DATE_FORMAT_UTC, so this step relies on
            // utc2Local returning text in that same pattern.
            val localDateStr = TimeUtil.utc2Local(formDate, FCDateTimeUtil.DATE_FORMAT_UTC)
            val timeMillis = TimeUtil.stringToLong(localDateStr, FCDateTimeUtil.DATE_FORMAT_UTC)
            DatimeEntity().apply {
                date = DateEntity().apply {
                    // Each field is read separately from the same timeMillis, so year, month and
                    // day always describe one instant.
                    year = TimeUtils.getValueByCalendarField(timeMillis, Calendar.YEAR)
                    month =
                        TimeUtils.getValueByCalendarField(timeMillis, Calendar.MONTH) + 1  // Calendar.MONTH 从0开始，比实际月份小1
                    day = TimeUtils.getValueByCalendarField(timeMillis, Calendar.DAY_OF_MONTH)
                }
                time = TimeEntity().apply {
                    // HOUR_OF_DAY gives 0 to 23, matching a 24-hour wheel.
                    hour = TimeUtils.getValueByCalendarField(timeMillis, Calendar.HOUR_OF_DAY)
                    minute = TimeUtils.getValueByCalendarField(timeMillis, Calendar.MINUTE)
                    second = TimeUtils.getValueByCalendarField(timeMillis, Calendar.SECOND)
                }
            }
        } else null
    }

    /**
     * Same conversion as getDatimeEntity but keeps only year, month and day.
     */
    fun getDateEntity(formDate: String?): DateEntity? {
        return if (!TextUtils.isEmpty(formDate)) {
            val localDateStr = TimeUtil.utc2Local(formDate, FCDateTimeUtil.DATE_FORMAT_UTC)

            val timeMillis = TimeUtil.stringToLong(localDateStr, FCDateTimeUtil.DATE_FORMAT_UTC)
            DateEntity().apply {
                year = TimeUtils.getValueByCalendarField(timeMillis, Calendar.YEAR)
                month =
                    TimeUtils.getValueByCalendarField(timeMillis, Calendar.MONTH) + 1  // Calendar.MONTH 从0开始，比实际月份小1
                day = TimeUtils.getValueByCalendarField(timeMillis, Calendar.DAY_OF_MONTH)
            }
        } else null
    }

}
