/*
 * Shows wheel pickers for a date or a date and time, styled with the primary colour. The choice is
 * reported through OnDateTimePickedListener as a zero-padded string plus the date-format pattern
 * that parses it. timeAccuracy decides the wheels: getDateMode drops the day when the list lacks
 * the day character, and getTimeMode adds seconds when it holds the seconds character. spliceType
 * picks dash-separated or character-labelled output, and rangeType caps the range at the present
 * or lets it run into the future.
 */
package com.dormera.lib_dossier.util

import android.app.Activity
import android.graphics.Color
import com.blankj.utilcode.util.DeviceUtils
import com.github.gzuliyujiang.dialog.DialogConfig
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.DatimePicker
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.entity.DatimeEntity
import com.github.gzuliyujiang.wheelpicker.widget.BaseWheelLayout
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.github.gzuliyujiang.wheelpicker.widget.DatimeWheelLayout
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.util.ColorUtil

/**
 * 日期/日期时间选择器辅助工具类
 */
object DossierDateTimePickerUtil {

    /**
     * Runs once, on first access to the object, and sets the global dialog style before any picker
     * is built.
     */
    init {
        DialogConfig.setDialogStyle(3)
    }
    /**
     * format is the pattern that value follows; the date picker passes 0 for hour, minute and
     * second.
     */
    interface OnDateTimePickedListener {
        fun onPicked(format: String, value: String, year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int)
    }

    /**
     * Returns mode 1 only when a list is given and lacks "日", the character also used as the day
     * label. A null list keeps mode 0, the full date.
     */
    private fun getDateMode(timeAccuracy: List<String>? = null): Int {
        var mode = 0
        if (timeAccuracy != null) {
            if (!timeAccuracy.contains("日")) {
                mode = 1
            }
        }
        return mode
    }

    /**
     * Returns mode 1 (with seconds) only when the list contains "秒"; otherwise the wheels show
     * hour and minute only, and the output pattern follows the same choice.
     */
    private fun getTimeMode(timeAccuracy: List<String>? = null): Int {
        var mode = 0
        if (timeAccuracy != null) {
            if (timeAccuracy.contains("秒")) {
                mode = 1
            }
        }
        return mode
    }

    /**
     * A null layout does nothing; tablets get the sp_9 text size, and other devices get sp_12.
     */
    private fun setPickerStyle(wheelLayout: BaseWheelLayout?) {
        wheelLayout?.apply {
            setSelectedTextColor(ColorUtil.getColorPrimary(context))
            setTextColor(Color.DKGRAY)
            setIndicatorColor(ColorUtil.getColorPrimary(context))
            setIndicatorSize(resources.getDimension(R.dimen.st_dp_1))
            //根据是否是平板设置字号
            if (DeviceUtils.isTablet()) {
                setTextSize(resources.getDimensionPixelSize(R.dimen.st_sp_9).toFloat())
            } else {
                setTextSize(resources.getDimensionPixelSize(R.dimen.st_sp_12).toFloat())
            }
        }
    }

    /**
     * Any value other than RANGE_TYPE_AGO allows future dates.
     */
    const val RANGE_TYPE_HAVE_FUTURE = 0 //日期范围可以选择未来日期
    const val RANGE_TYPE_AGO = 1 //日期范围只包含今天及以前日期

    /**
     * Any value other than DATE_SPLICE_TYPE_COMMON selects the character-labelled form.
     */
    const val DATE_SPLICE_TYPE_COMMON = 0 //普通
    const val DATE_SPLICE_TYPE_ZH = 1 //中文

    fun showDatePicker(
        activity: Activity,
        timeAccuracy: List<String>? = null,
        spliceType: Int = DATE_SPLICE_TYPE_COMMON,
        rangeType: Int = RANGE_TYPE_HAVE_FUTURE,
        listener: OnDateTimePickedListener? = null
    ) {
        val picker = DatePicker(activity)
        DeviceUtils.isTablet()
        val wheelLayout: DateWheelLayout = picker.wheelLayout
        setPickerStyle(wheelLayout)

        val dateMode = getDateMode(timeAccuracy)
        wheelLayout.setDateMode(dateMode)
        wheelLayout.setDateLabel("年", "月", "日")

        // Both ranges start 120 years back and open on today; AGO ends at today, and the other
        // ends 10 years ahead.
        if (rangeType == RANGE_TYPE_AGO) {
            wheelLayout.setRange(
                DateEntity.yearOnFuture(-120),
                DateEntity.today(),
                DateEntity.today()
            )
        } else {
            wheelLayout.setRange(
                DateEntity.yearOnFuture(-120),
                DateEntity.yearOnFuture(10),
                DateEntity.today()
            )
        }
        wheelLayout.setIndicatorEnabled(true)

        picker.setOnDatePickedListener { year: Int, month: Int, day: Int ->
            val monthStr = String.format("%02d", month)
            val dayStr = String.format("%02d", day)

            val date: String
            val pattern: String
            // In month mode the day is still passed to the listener but left out of value and
            // pattern, e.g. pattern "yyyy-MM".
            if (dateMode == 1) {
                if (spliceType == DATE_SPLICE_TYPE_COMMON) { // 普通
                    date = "$year-${monthStr}"
                    pattern = "yyyy-MM"
                } else { // 中文
                    date = "${year}年${monthStr}月"
                    pattern = "yyyy年MM月"
                }
            } else {
                if (spliceType == DATE_SPLICE_TYPE_COMMON) { // 普通
                    date = "$year-${monthStr}-${dayStr}"
                    pattern = "yyyy-MM-dd"
                } else { // 中文
                    date = "${year}年${monthStr}月${dayStr}日"
                    pattern = "yyyy年MM月dd日"
                }
            }
            listener?.onPicked(pattern, date, year, month, day, 0, 0, 0)
        }

        picker.show()
    }

    fun showDateTimePicker(
        activity: Activity,
        timeAccuracy: List<String>? = null,
        spliceType: Int = DATE_SPLICE_TYPE_COMMON,
        rangeType: Int = RANGE_TYPE_HAVE_FUTURE,
        listener: OnDateTimePickedListener? = null
    ) {
        val picker = DatimePicker(activity)
        DeviceUtils.isTablet()
        val wheelLayout: DatimeWheelLayout = picker.wheelLayout
        setPickerStyle(wheelLayout)

        val timeMode = getTimeMode(timeAccuracy)
        picker.setOnDatimePickedListener { year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int ->
            val monthStr = String.format("%02d", month)
            val dayStr = String.format("%02d", day)
            val hourStr = String.format("%02d", hour)
            val minuteStr = String.format("%02d", minute)
            val secondStr = String.format("%02d", second)

            val date: String
            val pattern: String
            // The same padding and two-way choice apply: timeMode 0 stops at minutes, and 1 adds
            // seconds, e.g. "yyyy-MM-dd HH:mm:ss".
            if (timeMode == 0) {
                if (spliceType == DATE_SPLICE_TYPE_COMMON) { // 普通
                    date = "$year-${monthStr}-$dayStr $hourStr:$minuteStr"
                    pattern = "yyyy-MM-dd HH:mm"
                } else { // 中文
                    date = "${year}年${monthStr}月${dayStr}日${hourStr}时${minuteStr}分"
                    pattern = "yyyy年MM月dd日HH时mm分"
                }
            } else {
                if (spliceType == DATE_SPLICE_TYPE_COMMON) { // 普通
                    date = "$year-${monthStr}-$dayStr $hourStr:$minuteStr:$secondStr"
                    pattern = "yyyy-MM-dd HH:mm:ss"
                } else { // 中文
                    date = "${year}年${monthStr}月${dayStr}日${hourStr}时${minuteStr}分${secondStr}秒"
                    pattern = "yyyy年MM月dd日HH时mm分ss秒"
                }
            }
            listener?.onPicked(pattern, date, year, month, day, hour, minute, second)
        }

        // Date mode 0 keeps the year, month and day wheels whatever timeAccuracy holds; only the
        // time wheels follow it.
        wheelLayout.setDateMode(0)
        wheelLayout.setTimeMode(timeMode)

        // The future branch reaches 30 years ahead, against 10 for the date picker; both start 120
        // years back and open at the current moment.
        if (rangeType == RANGE_TYPE_AGO) {
            wheelLayout.setRange(
                DatimeEntity.yearOnFuture(-120),
                DatimeEntity.now(),
                DatimeEntity.now()
            )
        } else {
            wheelLayout.setRange(
                DatimeEntity.yearOnFuture(-120),
                DatimeEntity.yearOnFuture(30),
                DatimeEntity.now()
            )
        }

        wheelLayout.setDateLabel("年", "月", "日")
        wheelLayout.setTimeLabel("时", "分", "秒")

        picker.show()
    }
}
