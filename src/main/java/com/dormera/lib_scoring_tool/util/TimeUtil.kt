/*
 * Converts times between epoch millis, Date objects and pattern strings, and builds UTC strings
 * for today and for month and year boundaries. Most UTC helpers first format a local time as text;
 * Local2UTC1 then parses that text in the default time zone and reformats it in UTC with
 * PATTERN_UTC. The chosen pattern therefore decides how much of the time survives the round trip.
 */
package com.dormera.lib_scoring_tool.util

import android.text.TextUtils
import com.blankj.utilcode.util.TimeUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

object TimeUtil {

    const val PATTERN_Y_M_D_H_S_M: String = "yyyy/MM/dd HH:mm:ss"
    const val PATTERN_Y_M_D: String = "yyyy/MM/dd"
    const val PATTERN_Y_M_D_2: String = "yyyy-MM-dd"
    /**
     * The quoted 'Z' is literal text, not an offset. Strings in this pattern are correct only when
     * the formatter's zone is UTC, as Local2UTC1 and utc2Local1 set it.
     */
    const val PATTERN_UTC : String = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    /**
     * 获取当前时间戳
     */
    fun getCurTimestamp(): String {
        return TimeUtils.millis2String(System.currentTimeMillis(), PATTERN_Y_M_D_H_S_M)
    }

    /**
     * 获取当天开始时间，UTC格式
     */
    fun getToadyStartUtcDate(): String {
        // Formatting with PATTERN_Y_M_D drops the clock time, so the result is local midnight
        // expressed in UTC; at UTC+8 it reads 16:00:00.000Z on the previous day.
        return local2Utc(
            TimeUtils.millis2String(
                System.currentTimeMillis(),
                PATTERN_Y_M_D
            ), PATTERN_Y_M_D
        )
    }

    /**
     * True while this year's birthday of a birth at [birthMillis] has not come round yet, so an age
     * counted in years is one less.
     */
    fun isBirthdayAhead(birthMillis: Long): Boolean {
        val now = Calendar.getInstance()
        val birth = Calendar.getInstance()
        birth.timeInMillis = birthMillis
        // Month is zero-based and a day never exceeds 31, so month*100+day orders dates within a
        // year. For example, March 5 gives 205, which is above February 28 at 128. A birthday that
        // falls today gives false.
        return now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH) <
            birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)
    }

    fun getUtcDate(millis: Long, pattern: String = PATTERN_Y_M_D): String {
        return local2Utc(
            TimeUtils.millis2String(
                millis,
                pattern
            ), pattern
        )
    }

    /**
     * 获取当天结束时间,UTC格式
     */
    fun getToadyLastUtcDate(): String {
        // Converts the current local moment, cut to whole seconds by the pattern, to UTC text.
        return local2Utc(
            TimeUtils.millis2String(System.currentTimeMillis(), PATTERN_Y_M_D_H_S_M),
            PATTERN_Y_M_D_H_S_M
        )
    }

    /**
     * 获取当月开始日期，UTC格式
     */
    fun getMonthFirstUTCDate(): String {
        val calendar = GregorianCalendar()
        // The time of day stays as it is now, but formatting with PATTERN_Y_M_D discards it before
        // the UTC step.
        calendar[Calendar.DAY_OF_MONTH] = 1
        val date = calendar.time
        return local2Utc(dateToString(date,PATTERN_Y_M_D), PATTERN_Y_M_D)
    }

    /**
     * 获取当月结束日期,UTC格式
     */
    fun getMonthLastUTCDate() : String {
        val calendar = GregorianCalendar()
        calendar.add(Calendar.MONTH, 1) //+1个月
        // Calendar is lenient, so day 0 resolves to the last day of the previous month. After
        // adding one month, that is the last day of the current month, for example the 30th in a
        // 30-day month.
        calendar[Calendar.DAY_OF_MONTH] = 0 //设置为该月第0天
        val date = calendar.time
        return local2Utc(dateToString(date,PATTERN_Y_M_D), PATTERN_Y_M_D)
    }

    /**
     * 获取当月结束日期
     */
    fun getMonthLastDate() : String {
        val calendar = GregorianCalendar()
        calendar.add(Calendar.MONTH, 1) //+1个月
        calendar[Calendar.DAY_OF_MONTH] = 0 //设置为该月第0天
        val date = calendar.time
        return dateToString(date, PATTERN_Y_M_D)
    }

    /**
     * 获取当年第一天日期,UTC格式
     */
    fun getYearFirstUTCDate() : String{
        val calendar = GregorianCalendar()
        calendar[Calendar.DAY_OF_YEAR] = 1
        val date = calendar.time
        return local2Utc(dateToString(date,PATTERN_Y_M_D), PATTERN_Y_M_D)
    }

    /**
     * 获取当年最后一天日期,UTC格式
     */
    fun getYearLastUTCDate() : String{
        val calendar = GregorianCalendar()
        calendar.add(Calendar.YEAR, 1) //加一年
        // Day 0 of next year resolves leniently to the last day of the current year, which is day
        // 365 or 366 depending on leap years.
        calendar[Calendar.DAY_OF_YEAR] = 0
        val date = calendar.time
        return local2Utc(dateToString(date,PATTERN_Y_M_D), PATTERN_Y_M_D)
    }

    /**
     * 取得count天前的日期
     */
    fun getNdayFirstDate(count : Int) : Date {
        val calendar = Calendar.getInstance()
        // Adding days rolls across month and year boundaries and keeps the current time of day; a
        // negative count moves forward instead.
        calendar.add(Calendar.DAY_OF_MONTH, -count)
        return calendar.time
    }

    /**
     * 取得count天后的日期
     */
    fun getNdayLastDate(count : Int) : Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_MONTH, count)
        return calendar.time
    }

    /**
     * 将字符串转为时间戳
     */
    fun stringToLong(strTime: String?, formatType: String?): Long {
        val date = stringToDate(strTime, formatType)
        return if (date == null) {
            0
        } else {
            dateToLong(date)
        }
    }

    /**
     * 将字符串转为时间
     */
    fun stringToDate(strTime: String?, formatType: String?): Date? {
        // A new formatter is made on each call. Text that does not match formatType raises a
        // ParseException to the caller, because nothing here catches it.
        return SimpleDateFormat(formatType).parse(strTime)
    }

    /**
     * 将时间转为时间戳
     */
    fun dateToLong(date: Date): Long {
        return date.time
    }

    /**
     * 将时间戳转为时间
     */
    fun longToDate(currentTime: Long, formatType: String?): Date? {
        // Formatting and reparsing keeps only what formatType holds; with PATTERN_Y_M_D the result
        // is local midnight of that day.
        val dateString = dateToString(Date(currentTime), formatType)
        return stringToDate(dateString, formatType)
    }

    /**
     * 将时间转换为字符串
     */
    fun dateToString(data: Date?, formatType: String?): String {
        return SimpleDateFormat(formatType).format(data)
    }

    //srcPattern为原始的pattern，desPattern为需要转化为的pattern
    fun string2String(src : String?, srcPattern : String = PATTERN_Y_M_D_H_S_M, desPattern : String = "yyyy-MM-dd HH:mm") : String {
        // Null or empty input gives an empty string. If the conversion throws, the original text
        // is returned unchanged.
        if (TextUtils.isEmpty(src)) return ""
        try {
            return TimeUtils.millis2String(TimeUtils.string2Millis(src, srcPattern), desPattern)
        }catch (e : Exception){
            return src!!
        }
    }

    /**
     * 将时间戳转为字符串
     */
    fun longToString(currentTime: Long, formatType: String?): String {
        val date = longToDate(currentTime, formatType)
        return dateToString(date, formatType)
    }

    //格式化日期为UTC格式
    fun local2Utc(value: String?, localFormat : String): String {
        return Local2UTC1(value, localFormat)
    }

    //格式化UTC时间为本地时间
    fun utc2Local(value: String?, localFormat : String): String {
        return utc2Local1(value, localFormat)
    }

    //将UTC时间转化为本地时间
    fun utc3Local(value: String?, localFormat : String): String {
        // Goes through string2String, so unlike utc2Local a failed conversion returns the input
        // text instead of throwing.
        return string2String(value, PATTERN_UTC,localFormat)
    }

    //将本地时间格式的字符串转化为UTC默认格式的字符串
    fun Local2UTC1(localTime: String?, localFormat : String): String {
        val sdf: SimpleDateFormat = SimpleDateFormat(localFormat)
        sdf.setTimeZone(TimeZone.getDefault())
        var localDate: Date? = null
        try {
            localDate = sdf.parse(localTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val utcDate = SimpleDateFormat(PATTERN_UTC)
        utcDate.setTimeZone(TimeZone.getTimeZone("UTC"))
        // The formatter receives the epoch millis as a Long, which DateFormat accepts as a Number.
        return utcDate.format(if (localDate != null) localDate.time else null)
    }

    /**
     * 将UTC时间转换为本地时间
     */
    fun utc2Local1(utcTime: String?, localFormat: String): String {

        if (utcTime.isNullOrBlank()){
            return ""
        }

        val UTCFormat = SimpleDateFormat(PATTERN_UTC)
        UTCFormat.setTimeZone(TimeZone.getTimeZone("UTC"))
        var UTCDate: Date? = null
        try {
            UTCDate = UTCFormat.parse(utcTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val localFormater = SimpleDateFormat(localFormat)
        localFormater.setTimeZone(TimeZone.getDefault())
        // If parsing failed, UTCDate is still null here and the !! throws a NullPointerException,
        // so malformed non-blank input ends in an exception.
        return localFormater.format(UTCDate!!.time)
    }
}
