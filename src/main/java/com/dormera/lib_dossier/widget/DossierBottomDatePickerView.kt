/*
 * A bottom picker that inflates a layout holding a date-only wheel and a date-and-time wheel, and
 * shows one of them. Callers register callbacks with setOnConfirm and setOnComplete, then call
 * setConfig, which picks the wheel, sets its range and default around the current time, and
 * applies an optional starting value. Confirm reads the visible wheel's fields, builds a local
 * time string with its matching pattern, converts it to UTC through TimeUtil.local2Utc, then fires
 * the confirm callback followed by the complete callback. Cancel fires only the complete callback.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.LogUtils
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.entity.DatimeEntity
import com.github.gzuliyujiang.wheelpicker.widget.BaseWheelLayout
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.github.gzuliyujiang.wheelpicker.widget.DatimeWheelLayout
import com.dormera.lib_dossier.R
import com.dormera.lib_form_collect.util.FCFormDateTimePickerUtil
import com.dormera.lib_scoring_tool.util.TimeUtil

class DossierBottomDatePickerView(
    context: Context,
    var pickerTitle: String = "选择日期",
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private lateinit var tvCancel: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var tvDelete: TextView

    private lateinit var dateWheelLayout: DateWheelLayout
    private lateinit var datimeWheelLayout: DatimeWheelLayout

    /**
     * Receives the UTC string first and the local string the wheel produced second.
     */
    private var mOnConfirm: ((date: String, localTime: String) -> Unit)? = null
    /**
     * Runs after cancel and also after every confirm, so it suits closing the sheet.
     */
    private var mOnComplete: (() -> Unit)? = null
    /**
     * 0 makes onOk emit minutes only; any other value adds seconds.
     */
    private var mTimeMode: Int = 0
    /**
     * Starts at 0, which equals DOSSIER_WHEEL_TYPE_DATE_TIME, so before setConfig the confirm
     * button reads the date-and-time wheel.
     */
    private var mWheelType: Int = 0
    /**
     * 1 makes onOk emit year and month only; any other value emits a full date.
     */
    private var mDateMode: Int = 0

    init {
        inflate(context, R.layout.do_bottom_view_date_picker, this)

        findView()
        initView()
    }

    fun setOnConfirm(onConfirm: ((date: String, localTime: String) -> Unit)?) {
        mOnConfirm = onConfirm
    }

    /**
     * The parameter name says cancel, but the stored callback also runs after confirm.
     */
    fun setOnComplete(onCancel: (() -> Unit)?) {
        mOnComplete = onCancel
    }

    private fun findView() {
        tvCancel = findViewById(R.id.tv_cancel)
        tvTitle = findViewById(R.id.tv_title)
        tvConfirm = findViewById(R.id.tv_confirm)

        dateWheelLayout = findViewById(R.id.date_wheel_layout)
        datimeWheelLayout = findViewById(R.id.datime_wheel_layout)
    }

    private fun initView() {
        tvTitle.text = pickerTitle

        initWheelLayout()

        tvCancel.setOnClickListener {
            mOnComplete?.invoke()
        }

        tvConfirm.setOnClickListener {
            onOk()
        }
    }

    private fun initWheelLayout() {
        setPickerStyle(dateWheelLayout)
        setPickerStyle(datimeWheelLayout)
    }

    /**
     * 设置滚轮样式
     */
    private fun setPickerStyle(wheelLayout: BaseWheelLayout) {
        // Selected and unselected text share one size, so only colour marks the selected row.
        wheelLayout.setTextSize(resources.getDimension(R.dimen.jh_sp_15))
        wheelLayout.setSelectedTextSize(resources.getDimension(R.dimen.jh_sp_15))
        wheelLayout.setTextColor(ContextCompat.getColor(context, R.color.fc_color_72))
        wheelLayout.setSelectedTextColor(ContextCompat.getColor(context, R.color.fc_color_text_black))
        wheelLayout.setIndicatorColor(ContextCompat.getColor(context, R.color.fc_color_primary))
    }

    /**
     * Order matters: configWheelLayout sets mWheelType and the default of now, which setViewData
     * reads and then overrides when value is non-empty. Any wheelType other than
     * DOSSIER_WHEEL_TYPE_DATE_TIME gets the date-only wheel.
     */
    fun setConfig(wheelType: Int, isHaveFuture: Boolean, value: String) {
        configWheelLayout(wheelType, isHaveFuture)
        setViewData(value)
    }

    private fun configWheelLayout(wheelType: Int, isHaveFuture: Boolean) {
        if (wheelType == DOSSIER_WHEEL_TYPE_DATE_TIME) {
            configDatimeWheelLayout(isHaveFuture)
        } else  {
            configDateWheelLayout(isHaveFuture)
        }
    }

    private fun configDatimeWheelLayout(isHaveFuture: Boolean) {
        mWheelType = DOSSIER_WHEEL_TYPE_DATE_TIME
        dateWheelLayout.visibility = View.GONE
        datimeWheelLayout.visibility = View.VISIBLE

        datimeWheelLayout.setTimeMode(0)  //时间格式
        // Without future dates the range runs from 200 years back to now; with them it starts one
        // day ahead and runs 50 years forward, so today is left out.
        val start: DatimeEntity = if (!isHaveFuture) {
            DatimeEntity.yearOnFuture(-200)
        } else {
            DatimeEntity.dayOnFuture(1)
        }

        val end: DatimeEntity = if (!isHaveFuture) {
            DatimeEntity.now()
        } else {
            DatimeEntity.yearOnFuture(50)
        }

        // The default is the current moment in both cases.
        val defValue: DatimeEntity = DatimeEntity.now()

        datimeWheelLayout.setRange(start, end, defValue)  //日期范围

        datimeWheelLayout.setDateLabel("年", "月", "日")
        datimeWheelLayout.setTimeLabel("时", "分", "秒")
    }

    private fun configDateWheelLayout(isHaveFuture: Boolean) {
        mWheelType = DOSSIER_WHEEL_TYPE_DATE
        datimeWheelLayout.visibility = View.GONE
        dateWheelLayout.visibility = View.VISIBLE

        dateWheelLayout.setDateMode(0)
        // Same range rules as the date-and-time wheel, but at day precision.
        val start: DateEntity = if (!isHaveFuture) {
            DateEntity.yearOnFuture(-200)
        } else {
            DateEntity.dayOnFuture(1)
        }

        val end: DateEntity = if (!isHaveFuture) {
            DateEntity.today()
        } else {
            DateEntity.yearOnFuture(50)
        }

        val defValue: DateEntity = DateEntity.today()

        dateWheelLayout.setRange(start, end, defValue)

        dateWheelLayout.setDateLabel("年", "月", "日")
    }

    private fun onOk() {
        // Fields the chosen wheel lacks stay 0; for the date wheel, hour, minute and second are
        // reported as 0.
        var selYear = 0
        var selMonth = 0
        var selDay = 0
        var selHour = 0
        var selMinute = 0
        var selSecond = 0
        when (mWheelType) {
            DOSSIER_WHEEL_TYPE_DATE_TIME -> {
                selYear = datimeWheelLayout.selectedYear
                selMonth = datimeWheelLayout.selectedMonth
                selDay = datimeWheelLayout.selectedDay
                selHour = datimeWheelLayout.selectedHour
                selMinute = datimeWheelLayout.selectedMinute
                selSecond = datimeWheelLayout.selectedSecond
            }
            DOSSIER_WHEEL_TYPE_DATE -> {
                selYear = dateWheelLayout.selectedYear
                selMonth = dateWheelLayout.selectedMonth
                selDay = dateWheelLayout.selectedDay
            }
        }

        // Pads to two digits, so month 3 becomes 03.
        val month = String.format("%02d", selMonth)
        val day = String.format("%02d", selDay)
        val hour = String.format("%02d", selHour)
        val minute = String.format("%02d", selMinute)
        val second = String.format("%02d", selSecond)

        val format: String
        val date: String

        when (mWheelType) {
            DOSSIER_WHEEL_TYPE_DATE_TIME -> {
                if (mTimeMode == 0) {
                    format = "yyyy-MM-dd HH:mm"
                    // For example, 2024, 3, 5, 9:07 gives 2024-03-05 09:07.
                    date = "$selYear-$month-$day $hour:$minute"
                } else {
                    format = "yyyy-MM-dd HH:mm:ss"
                    date = "$selYear-$month-$day $hour:$minute:$second"
                }
            }
            DOSSIER_WHEEL_TYPE_DATE -> {
                if (mDateMode == 1) {  // 年月 (mDateMode = 1)
                    format = "yyyy-MM"
                    // Uses the unpadded month, so March gives 2024-3.
                    date = "$selYear-$selMonth"
                } else {  // 年月日 (mDateMode = 0 or others)
                    format = "yyyy-MM-dd"
                    date = "$selYear-$month-$day"
                }
            }
            else -> {
                // Reached only if mWheelType holds neither constant; then empty strings go on to
                // the conversion.
                format = ""
                date = ""
            }
        }

        // Both confirm callbacks are fired only through this listener.
        mDateTimePickerListener.onPicked(format, date, selYear, selMonth, selDay, selHour, selMinute, selSecond)
    }

    /**
     * This initializer runs after the init block, so the listener is not set during construction;
     * it is first used on a confirm click.
     */
    private val mDateTimePickerListener = object : OnDateTimePickedListener {
        override fun onPicked(
            format: String, value: String,
            year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int
        ) {
            // Converts with the same pattern that built value, so the two must stay in step.
            val utc = TimeUtil.local2Utc(value, format)
            LogUtils.d("format:$format, src:$value,des:$utc")
            mOnConfirm?.invoke(utc, value)
            mOnComplete?.invoke()
        }
    }

    interface OnDateTimePickedListener {
        fun onPicked(
            format: String, value: String,
            year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int
        )
    }

    private fun setViewData(value: String) {
        // An empty value keeps the default that configWheelLayout set.
        if (TextUtils.isEmpty(value)) return

        if (mWheelType == DOSSIER_WHEEL_TYPE_DATE_TIME) {
            // 如果设置有默认值，需要处理时间格式化问题
            val entity = FCFormDateTimePickerUtil.getDatimeEntity(value)
            // The parsing helper turns the stored string into a wheel entity before it is applied.
            datimeWheelLayout.setDefaultValue(entity)
        } else {
            val entity = FCFormDateTimePickerUtil.getDateEntity(value)
            dateWheelLayout.setDefaultValue(entity)
        }
    }


    companion object {
        /**
         * These values select which wheel setConfig shows and onOk reads.
         */
        const val DOSSIER_WHEEL_TYPE_DATE_TIME = 0  //日期时间
        const val DOSSIER_WHEEL_TYPE_DATE = 1  //日期
    }

}
