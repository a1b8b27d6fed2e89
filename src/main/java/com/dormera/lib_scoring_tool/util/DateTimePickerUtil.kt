/*
 * Builds and shows wheel-style date or date-time pickers and reports the user's choice as a
 * formatted string plus its numeric parts. showQuestionDatePicker chooses between the two pickers
 * from a form attribute's accuracy list. Each picker is styled through setPickerStyle, gets its
 * wheel mode from the accuracy list and its selectable range from rangeType, and registers a
 * callback that builds the value string and its matching pattern before calling the listener. The
 * init block sets the global dialog style once, before any picker is built.
 */
package com.dormera.lib_scoring_tool.util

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
import com.dormera.lib_scoring_tool.core.model.FormDesignAttr

/**
 * 日期时间选择工具类
 * 封装 WheelPicker，支持年月日和年月日时间选择
 */
object DateTimePickerUtil {


    /**
     * 可选范围：最早 120 年前
     * 包含未来时间（最晚 10 年后，日期时间为 30 年后） RANGE_TYPE_HAVE_FUTURE = 0
     * 当前时间以前 RANGE_TYPE_AGO = 1
     */

    const val RANGE_TYPE_HAVE_FUTURE = 0
    const val RANGE_TYPE_AGO = 1

    /**
     * 日期拼接类型
     */
    const val DATE_SPLICE_TYPE_COMMON = 0
    /**
     * Only DATE_SPLICE_TYPE_COMMON is tested in the callbacks, so any other spliceType value, not
     * just DATE_SPLICE_TYPE_ZH, produces the form with Chinese unit labels.
     */
    const val DATE_SPLICE_TYPE_ZH = 1

    /**
     * Runs once, when the object is first accessed, so the global dialog style is in place before
     * the first picker is created.
     */
    init {
        /**
         * 全局设置对话框样式
         */
        DialogConfig.setDialogStyle(3)

    }

    /**
     * 判断显示模式：0 年月日，1 年月
     */
    private fun getDateMode(timeAccuracy: List<String>? = null): Int {
        // Only a non-null list without "日" gives year-month mode; for example ["年","月"] gives 1,
        // while null or ["年","月","日"] gives 0.
        return if (timeAccuracy != null && !timeAccuracy.contains("日")) 1
        else 0
    }

    /**
     * 判断显示模式：0 不含秒，1 含秒
     */
    private fun getTimeMode(timeAccuracy: List<String>? = null): Int {
        // The ?. with == true maps a null list to 0, so the seconds wheel appears only when "秒" is
        // explicitly present.
        return if (timeAccuracy?.contains("秒") == true) 1
        else 0
    }

    /**
     * A null layout is skipped; otherwise tablets get the st_sp_9 text size and phones get
     * st_sp_12, both read as whole pixels and passed as floats.
     */
    private fun setPickerStyle(wheelLayout: BaseWheelLayout?) {
        if (wheelLayout != null) {
            //主色
            wheelLayout.setSelectedTextColor(ColorUtil.getColorPrimary(wheelLayout.context))
            wheelLayout.setTextColor(Color.DKGRAY)
            wheelLayout.setIndicatorColor(ColorUtil.getColorPrimary(wheelLayout.context))
            wheelLayout.setIndicatorSize(wheelLayout.resources.getDimension(R.dimen.st_dp_1))
            if (DeviceUtils.isTablet()) {
                wheelLayout.setTextSize(wheelLayout.resources.getDimensionPixelSize(R.dimen.st_sp_9)
                    .toFloat())
            } else {
                wheelLayout.setTextSize(wheelLayout.resources.getDimensionPixelSize(R.dimen.st_sp_12)
                    .toFloat())
            }
        }
    }


    /**
     * 显示日期选择器
     *
     * @param activity 当前 Activity
     * @param timeAccuracy 日期精度（例如 ["年", "月", "日"]）
     * @param listener 选择完成后的回调
     */
    fun showDatePicker(
        activity: Activity,
        timeAccuracy: List<String>? = null,
        spliceType: Int = DATE_SPLICE_TYPE_COMMON,
        rangeType: Int = RANGE_TYPE_HAVE_FUTURE,
        listener: OnDateTimePickedListener? = null
    ) {
        // The wheel layout is configured before show(), and dateMode is captured by the callback
        // so the string it builds has the same precision as the wheels on screen.
        val picker = DatePicker(activity)
        DeviceUtils.isTablet()
        val wheelLayout: DateWheelLayout = picker.wheelLayout
        setPickerStyle(wheelLayout)

        // 判断传过来的精度是否包含日 ["年"，"月"，"日"]
        val dateMode = getDateMode(timeAccuracy)
        wheelLayout.setDateMode(dateMode)
        wheelLayout.setDateLabel("年", "月", "日")


        // Only RANGE_TYPE_AGO is tested, so any other rangeType value gets the future range; the
        // third argument preselects today in both cases.
        if (rangeType == RANGE_TYPE_AGO) {
            //120年前到今天
            wheelLayout.setRange(
                DateEntity.yearOnFuture(-120),
                DateEntity.today(),
                DateEntity.today()
            )
        } else {
            //120年前到10年后
            wheelLayout.setRange(
                DateEntity.yearOnFuture(-120),
                DateEntity.yearOnFuture(10),
                DateEntity.today()
            )
        }



        wheelLayout.setIndicatorEnabled(true)

        // Month and day are padded to two digits, e.g. month 3 and day 5 become "03" and "05".
        picker.setOnDatePickedListener { year, month, day ->
            val monthStr = String.format("%02d", month)
            val dayStr = String.format("%02d", day)
            val value: String
            val format: String
            // In year-month mode the day is left out of value even though the listener still
            // receives it; for example 2024, 3 gives "2024-03" or "2024年03月".
            if (dateMode == 1) {
                if (spliceType == DATE_SPLICE_TYPE_COMMON) {
                    value = "" + year + "-" + monthStr
                    format = "yyyy-MM"
                } else {
                    value = "" + year + "年" + monthStr + "月"
                    format = "yyyy年MM月"
                }
            } else {
                if (spliceType == DATE_SPLICE_TYPE_COMMON) {
                    value = "" + year + "-" + monthStr + "-" + dayStr
                    format = "yyyy-MM-dd"
                } else {
                    value = "" + year + "年" + monthStr + "月" + dayStr + "日"
                    format = "yyyy年MM月dd日"
                }

            }
            // Hour, minute and second are passed as 0 because this picker has no time wheels.
            listener?.onPicked(format, value, year, month, day, 0, 0, 0)
        }
        picker.show()
    }

    /**
     * 显示日期时间选择器
     *
     * @param activity 当前 Activity
     * @param timeAccuracy 日期精度（例如 ["年", "月", "日", "时", "分", "秒"]）
     * @param listener 选择完成后的回调
     */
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

        // 判断传过来的精度是否包含秒
        val timeMode = getTimeMode(timeAccuracy)

        picker.setOnDatimePickedListener { year, month, day, hour, minute, second ->

            val monthStr = String.format("%02d", month)
            val dayStr = String.format("%02d", day)
            val hourStr = String.format("%02d", hour)
            val minuteStr = String.format("%02d", minute)
            val secondStr = String.format("%02d", second)

            val value: String
            val format: String
            // Without seconds, value drops the reported second; for example 2024-03-05 09:07:30
            // gives "2024-03-05 09:07" with format "yyyy-MM-dd HH:mm".
            if (timeMode == 0) {
                if (spliceType == DATE_SPLICE_TYPE_COMMON) {
                    value = "" + year + "-" + monthStr + "-" + dayStr + " " + hourStr + ":" + minuteStr
                    format = "yyyy-MM-dd HH:mm"
                } else {
                    value = "" + year + "年" + monthStr + "月" + dayStr + "日" + hourStr + "时" + minuteStr + "分"
                    format = "yyyy年MM月dd日HH时mm分"
                }
            } else {
                if (spliceType == DATE_SPLICE_TYPE_COMMON) {
                    value = "" + year + "-" + monthStr + "-" + dayStr + " " + hourStr + ":" + minuteStr + ":" + secondStr
                    format = "yyyy-MM-dd HH:mm:ss"
                } else {
                    value = "" + year + "年" + monthStr + "月" + dayStr + "日" + hourStr + "时" + minuteStr + "分" + secondStr + "秒"
                    format = "yyyy年MM月dd日HH时mm分ss秒"
                }
            }
            listener?.onPicked(format, value, year, month, day, hour, minute, second)
        }


        // The date part always shows year, month and day here whatever timeAccuracy holds; only
        // the seconds wheel depends on it.
        wheelLayout.setDateMode(0)
        wheelLayout.setTimeMode(timeMode)

        // The bounds use DatimeEntity.now(), so in RANGE_TYPE_AGO the limit is the current moment;
        // the future range reaches 30 years ahead, not the 10 years used by showDatePicker.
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

    /**
     * 显示日期选择器
     *
     * @param activity 当前 Activity
     * @param attr 表单属性，其中的时间精度决定选择器类型
     * @param listener 选择完成后的回调
     */
    fun showQuestionDatePicker(
        activity: Activity,
        attr: FormDesignAttr? = null,
        spliceType: Int = DATE_SPLICE_TYPE_COMMON,
        rangeType: Int = RANGE_TYPE_HAVE_FUTURE,
        listener: OnDateTimePickedListener? = null
    ) {
        // A null attr or null accuracy leads to the date-time picker without seconds. With a list,
        // "时" selects the date-time picker, where "秒" decides seconds; otherwise the date picker
        // is used, where "日" decides the day wheel.
        if (attr?.timeAccuracy == null) {
            showDateTimePicker(activity, null, spliceType, rangeType, listener)
        } else {
            if (attr.timeAccuracy?.contains("时") == true) {
                showDateTimePicker(activity, attr.timeAccuracy, spliceType, rangeType, listener)
            } else {
                showDatePicker(activity, attr.timeAccuracy, spliceType, rangeType, listener)
            }
        }
    }


    /**
     * 日期时间选择回调接口
     */
    fun interface OnDateTimePickedListener {
        /**
         * format is a pattern laid out like value, for example "yyyy-MM-dd" with "2024-03-05"; the
         * numbers are passed unpadded.
         */
        fun onPicked(
            format: String,
            value: String,
            year: Int,
            month: Int,
            day: Int,
            hour: Int,
            minute: Int,
            second: Int
        )
    }
}
