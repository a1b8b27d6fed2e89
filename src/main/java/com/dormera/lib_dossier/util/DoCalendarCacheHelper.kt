/*
 * Caches follow-up calendar data in memory. putCalendarCacheMapData marks a year and month as
 * loaded and records a per-day plan count from each bean, and the lookup methods read those marks
 * and counts back. Keys are plain strings built from integers, so a lookup matches only when the
 * caller passes the same month numbering used when storing. Day entries use 0-based months.
 */
package com.dormera.lib_dossier.util

import android.text.TextUtils

import com.dormera.lib_dossier.followup.model.response.CalendarFollowVisitScheduledBean

import java.util.concurrent.ConcurrentHashMap

/**
 * 日历组件-缓存
 */
class DoCalendarCacheHelper {

    /**
     * Maps a month key to its loaded flag; an absent key means the month has not been loaded yet.
     */
    private val mCalendarMonthCacheMap = ConcurrentHashMap<String, Boolean>()
    /**
     * Maps a day key to its plan count; a later bean for the same day replaces the earlier count.
     */
    private val mCalendarDayCacheMap = ConcurrentHashMap<String, Int>()

    /**
     * 存储某个月的数据，格式BasicsCalendarFollowVisitScheduled
     */
    fun putCalendarCacheMapData(calendarYear: Int, calendarMonth: Int, list: List<CalendarFollowVisitScheduledBean>) {
        // 标记该月已加载过数据
        putMonthMap(calendarYear, calendarMonth)
        // 添加日期计数
        list.forEach {
            putDay(it)
        }
    }

    /**
     * <pre>
     *     desc   : 判断某月是否已经加载过数据
     * </pre>
     */
    fun isLoadMonthData(calendarYear: Int, calendarMonth: Int): Boolean {
        val key = getMonthMapKey(calendarYear, calendarMonth)
        return mCalendarMonthCacheMap[key] ?: false
    }


    /**
     * <pre>
     *     desc   : 获取某天的计划数量
     * </pre>
     */
    fun getCalendarDayCount(calendarYear: Int, calendarMonth: Int, dayOfMonth: Int): Int {
        val dayMapKey = getDayMapKey(calendarYear, calendarMonth, dayOfMonth)
        return mCalendarDayCacheMap[dayMapKey] ?: 0
    }

    /**
     * <pre>
     *     desc   : 获取某天的计划数量
     * </pre>
     */
    fun getCalendarDayCountWithoutBeforeToday(calendarYear: Int, calendarMonth: Int, dayOfMonth: Int): Int {
        // 若是今天以前的日期，就是0
        if (DossierCalendarUtil.isBeforeToday(calendarYear, calendarMonth, dayOfMonth)) {
            return 0
        }
        return getCalendarDayCount(calendarYear, calendarMonth, dayOfMonth)
    }

    /**
     * <pre>
     *     desc   : 记录某天的计划数量
     * </pre>
     */
    private fun putDay(bean: CalendarFollowVisitScheduledBean) {
        // Expects a date string of at least 10 characters, with the year at 0-4, the month at 5-7
        // and the day at 8-10. A non-numeric part skips the bean, and an unparsable count is
        // stored as 0.
        val key = bean.validity_Start_DateTime ?: return
        if (TextUtils.isEmpty(key)) return
        // 比如读出2024年06月26日日期中的月份是06月，注意month的区间是0-11哟~
        // year 月 date
        val year = key.substring(0, 4).toIntOrNull() ?: return
        val month = key.substring(5, 7).toIntOrNull() ?: return
        val date = key.substring(8, 10).toIntOrNull() ?: return
        val count = bean.count?.toIntOrNull() ?: 0
        // For example, "2023-12-05 08:00" gives the key "2023-11-5": the month drops to 0-based
        // and the zero padding is lost.
        val dayMapKey = getDayMapKey(year, month - 1, date)
        mCalendarDayCacheMap[dayMapKey] = count
    }

    private fun putMonthMap(calendarYear: Int, calendarMonth: Int) {
        val key = getMonthMapKey(calendarYear, calendarMonth)
        mCalendarMonthCacheMap[key] = true
    }

    private fun getMonthMapKey(calendarYear: Int, calendarMonth: Int): String {
        return "$calendarYear-$calendarMonth"
    }

    private fun getDayMapKey(calendarYear: Int, calendarMonth: Int, dayOfMonth: Int): String {
        return "$calendarYear-$calendarMonth-$dayOfMonth"
    }
}
