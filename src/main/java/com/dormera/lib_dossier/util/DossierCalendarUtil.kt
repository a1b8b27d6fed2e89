/*
 * Builds month grids and relative day labels for the dossier calendar, and turns day, month and
 * range boundaries into UTC strings through TimeUtil. Every boundary starts from local midnight,
 * taken from getWeeOfToday or getWeeOfTodayCalendar. Because grid cells carry those midnight
 * times, getDateStrByNow, isBeforeToday and the selection test can compare them with plain
 * arithmetic. Month arguments are Calendar's zero-based indexes throughout.
 */
package com.dormera.lib_dossier.util

import android.text.TextUtils
import com.blankj.utilcode.util.TimeUtils
import com.dormera.lib_dossier.followup.model.CalendarDayBean
import com.dormera.lib_scoring_tool.util.TimeUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs

object DossierCalendarUtil {

    /**
     * Returns whole weeks covering the month, one cell per day, starting from the Sunday of the
     * first week. Leading and trailing cells from neighbouring months are marked by isCurMonth.
     * For a 31-day month whose 1st is a Wednesday, with Sunday-first weeks, the last day falls in
     * week 5: that gives 35 cells, and the first 3 come from the previous month.
     */
    fun getCalendarMonthDate(
        year: Int,
        calendarMonth: Int,
        dayOfMonth: Int,
        selectTimeMillis: Long = 0L
    ): ArrayList<CalendarDayBean> {
        val calendar = getWeeOfTodayCalendar()
        val dayOfToday = calendar.get(Calendar.DAY_OF_MONTH)
        val monthOfToday = calendar.get(Calendar.MONTH)
        val yearOfToday = calendar.get(Calendar.YEAR)

        // Day 1 is set before the month's actual maximum is read, so a current day such as the
        // 31st cannot spill the calendar into the following month.
        calendar[year, calendarMonth] = 1
        calendar[year, calendarMonth] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // The week index of the last day is the number of grid rows.
        val maxWeek = calendar[Calendar.WEEK_OF_MONTH] // 最大周数
        calendar[year, calendarMonth] = 1
        val maxDayCount = maxWeek * 7
        // Returning to day 1 and then setting week 1 and DAY_OF_WEEK 1 (Calendar.SUNDAY) moves
        // back to the first week's Sunday, which may lie in the previous month.
        calendar[Calendar.WEEK_OF_MONTH] = 1
        calendar[Calendar.DAY_OF_WEEK] = 1
        val list = ArrayList<CalendarDayBean>()
        if (maxDayCount > 0) {
            for (i in 1..maxDayCount) {
                val curYear = calendar[Calendar.YEAR]
                val curMonth = calendar[Calendar.MONTH]
                val curDayOfWeek = calendar[Calendar.DAY_OF_WEEK]
                val curDayOfMonth = calendar[Calendar.DATE]
                val isCurMonth = curMonth == calendarMonth
                // Selection needs an exact millisecond match, so selectTimeMillis must be the
                // local midnight of the chosen day.
                val selected = calendar.timeInMillis == selectTimeMillis
                val isToday =
                    curYear == yearOfToday && curMonth == monthOfToday && curDayOfMonth == dayOfToday
                list.add(
                    CalendarDayBean(
                        calendar.timeInMillis,
                        calendar[Calendar.YEAR],
                        calendar[Calendar.MONTH],
                        calendar[Calendar.DATE],
                        curDayOfWeek,
                        isCurMonth,
                        isToday,
                        selected
                    )
                )
                // Adding a day rolls across month and year ends, so cells after the last day
                // continue into the next month.
                calendar.add(Calendar.DAY_OF_MONTH, 1)
            }
        }
        return list
    }

    // 日期显示文字
    fun getDateStrByNow(dayBean: CalendarDayBean): String {
        // Distance from today's midnight is counted in whole 24-hour units. A same-day or future
        // bean under one day away gets the same-day label, and later beans get the count. A past
        // bean gets the truncated count: yesterday's midnight gives 1, and 1 ms before today's
        // midnight gives 0.
        val nowTime = getWeeOfToday()
        val diffTime = abs(dayBean.timeInMillis - nowTime)
        return if (dayBean.timeInMillis >= nowTime) {
            if (diffTime < 86400000L) {
                "今天"
            } else (diffTime / 86400000).toInt().toString() + "天后"
        } else (diffTime / 86400000).toInt().toString() + "天前"

    }

    fun getDateStrByNow2(dayBean: com.haibin.calendarview.Calendar?): String {
        val nowTime = getWeeOfToday()
        // A null day gives an empty label; otherwise the future-day rules match getDateStrByNow.
        if (dayBean == null) {
            return ""
        }
        val diffTime = Math.abs(dayBean.timeInMillis - nowTime)
        if (dayBean.timeInMillis >= nowTime) {
            if (diffTime < 86400000L) {
                return "今天"
            }
            return (diffTime / 86400000).toInt().toString() + "天后"
        }
        // Past days get one added here, so yesterday's midnight gives 2 and 1 ms before today's
        // midnight gives 1.
        return ((diffTime / 86400000).toInt() + 1).toString() + "天前"
    }

    // 当前日期是否大于今天
    fun isFutureByUtcDate(date: String): Boolean {
        // Empty input is not future. Otherwise the result is true only when the time is at least a
        // full day after today's midnight: later today gives false, and tomorrow's midnight gives
        // true.
        if (TextUtils.isEmpty(date)) {
            return false
        }
        val time = utcMillis(date)
        val nowTime = getWeeOfToday()
        val diffTime = abs(time - nowTime)
        return if (time >= nowTime) {
            diffTime >= 86400000L
        } else false
    }

    /**
     * The quoted 'Z' is matched as literal text, not read as an offset, so the parser is set to
     * UTC: the value is a UTC time.
     */
    private fun utcMillis(utcDate: String): Long {
        val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        utcFormat.timeZone = TimeZone.getTimeZone("UTC")
        return TimeUtils.string2Millis(utcDate, utcFormat)
    }

    /**
     * Local midnight of the current day in epoch milliseconds; getWeeOfTodayCalendar returns the
     * same instant as a Calendar that callers then move.
     */
    private fun getWeeOfToday(): Long {
        val cal: Calendar = Calendar.getInstance()
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal.timeInMillis
    }

    private fun getWeeOfTodayCalendar(): Calendar {
        val cal: Calendar = Calendar.getInstance()
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal
    }

    private fun getNumberOneOfMonthCalendar(year: Int, calendarMonth: Int): Calendar {
        val calendar: Calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = calendarMonth
        calendar[Calendar.DAY_OF_MONTH] = 1
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar
    }

    /**
     * Returns a half-open month span: the 1st at midnight, and midnight of the next month's 1st,
     * reached by setting the last day and adding one day.
     */
    fun getMonthRangeDate(year: Int, calendarMonth: Int): List<String> {
        val calendarOfMonth = getNumberOneOfMonthCalendar(year, calendarMonth)
        val startUtcDate = TimeUtil.getUtcDate(calendarOfMonth.timeInMillis)
        calendarOfMonth.set(
            Calendar.DAY_OF_MONTH,
            calendarOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH)
        )
        calendarOfMonth.add(Calendar.DAY_OF_YEAR, 1)
        val endUtcDate = TimeUtil.getUtcDate(calendarOfMonth.timeInMillis)
        return arrayListOf(startUtcDate, endUtcDate)
    }

    /**
     * The span runs from tomorrow's midnight to 23:59:59 of the last day of tomorrow's month. On a
     * month's last day, that means the whole next month.
     */
    fun getCurMonthFutureRangeDate(): List<String> {
        val calendarOfMonth = getWeeOfTodayCalendar()
        calendarOfMonth.add(Calendar.DAY_OF_MONTH, 1)
        val startUtcDate = TimeUtil.getUtcDate(calendarOfMonth.timeInMillis)
        calendarOfMonth.set(
            Calendar.DAY_OF_MONTH,
            calendarOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH)
        )
        val endUtcDate = TimeUtil.getUtcDate(calendarOfMonth.timeInMillis + 86400000 - 1000)
        return arrayListOf(startUtcDate, endUtcDate)
    }

    fun getUntilTomorrowUtcDate(): String {
        val calendarOfTomorrow = getWeeOfTodayCalendar()
        calendarOfTomorrow.add(Calendar.DAY_OF_MONTH, 1)
        return TimeUtil.getUtcDate(calendarOfTomorrow.timeInMillis)
    }

    /**
     * The day is added in the device's zone, so the local time of day is kept rather than a fixed
     * 24 hours.
     */
    fun getNextDayUtcDate(utcDate: String): String {
        val millis = utcMillis(utcDate)
        val calendar1 = Calendar.getInstance()
        calendar1.timeInMillis = millis
        calendar1.add(Calendar.DAY_OF_MONTH, 1)
        return TimeUtil.getUtcDate(calendar1.timeInMillis)
    }

    fun getTodayStartUtcDate(): String {
        return TimeUtil.getUtcDate(getWeeOfToday(), "yyyy/MM/dd HH:mm:ss")
    }

    fun getFromTodayUtcDate(dayCount: Int): String {
        val calendarOfTomorrow = getWeeOfTodayCalendar()
        calendarOfTomorrow.add(Calendar.DAY_OF_MONTH, dayCount)
        return TimeUtil.getUtcDate(calendarOfTomorrow.timeInMillis, "yyyy/MM/dd HH:mm:ss")
    }

    /**
     * The UTC string is rendered as local text and parsed back as local time, then 86400000 − 1000
     * ms is added. A local-midnight input therefore yields 23:59:59 of that day.
     */
    fun getDayEndUtcDate(utcDate: String): String {
        val millistimeMillis = TimeUtils.string2Millis(
            TimeUtil.utc2Local(utcDate, "yyyy/MM/dd HH:mm:ss"),
            "yyyy/MM/dd HH:mm:ss"
        )
        return TimeUtil.getUtcDate(
            millistimeMillis + 86400000 - 1000,
            "yyyy/MM/dd HH:mm:ss"
        )
    }

    fun getToadyLastUtcDate(): String {
        val nowTime = getWeeOfToday()
        return TimeUtil.getUtcDate(nowTime + 86400000 - 1000, "yyyy/MM/dd HH:mm:ss")
    }

    // 月份变化
    fun getPreMonthDate(year: Int, month: Int): Triple<Int, Int, Int> {
        // Day 1 is set before the month step so a current day such as the 31st cannot spill over;
        // month 0 gives (year − 1, 11, 1).
        val calendar = getWeeOfTodayCalendar()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DATE] = 1
        calendar.add(Calendar.MONTH, -1)  //设置为上月
        return Triple(
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DATE]
        )
    }

    fun getNextMonthDate(year: Int, month: Int): Triple<Int, Int, Int> {
        // Month 11 gives (year + 1, 0, 1).
        val calendar = getWeeOfTodayCalendar()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DATE] = 1
        calendar.add(Calendar.MONTH, 1) //设置为下月
        return Triple(
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DATE]
        )
    }

    fun isBeforeToday(dayBean: CalendarDayBean): Boolean {
        return dayBean.timeInMillis < getWeeOfToday()
    }

    /**
     * Compares zero-based month indexes with today's; the current month and later ones give false.
     */
    fun isBeforeCurMonth(year: Int, calendarMonth: Int): Boolean {
        val today = getWeeOfTodayCalendar()
        if (year < today[Calendar.YEAR]) {
            return true
        } else if (year == today[Calendar.YEAR]) {
            if (calendarMonth < today[Calendar.MONTH]) {
                return true
            }
        }
        return false
    }

    /**
     * Both calendars sit at midnight, so the same day gives false and only earlier days give true.
     */
    fun isBeforeToday(year: Int, calendarMonth: Int, dayOfMonth: Int): Boolean {
        val today = getWeeOfTodayCalendar()
        val calendar = getWeeOfTodayCalendar()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, calendarMonth)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        return calendar.timeInMillis < today.timeInMillis
    }

    /**
     * The test is strictly after today's midnight, so any instant later today counts, as well as
     * future days.
     */
    fun isAfterToday(timeMillis: Long): Boolean {
        return timeMillis > getWeeOfToday()
    }
}
