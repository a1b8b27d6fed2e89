/*
 * Lets the user pick either a date or a date with time on wheel columns, and reports the choice
 * through callbacks. The host calls setConfig to choose which of the two inflated wheel layouts is
 * shown, how far its range reaches and its starting value. That choice is stored in mWheelType,
 * which onOk and setViewData read later. On confirm, the wheels are turned into a zero-padded
 * local string and handed to mDateTimePickerListener, which converts it and calls mOnConfirm and
 * then mOnComplete. Cancel calls only mOnComplete, and delete sends two empty strings before
 * completing.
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

class DossierDatePickerView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    companion object {
        /**
         * configWheelLayout sets up the date-only picker for any wheelType other than this value,
         * not just for DOSSIER_WHEEL_TYPE_DATE.
         */
        const val DOSSIER_WHEEL_TYPE_DATE_TIME = 0  // 日期+时间
        const val DOSSIER_WHEEL_TYPE_DATE = 1  // 日期
    }

    private lateinit var tvCancel: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var tvDelete: TextView
    private lateinit var dateWheelLayout: DateWheelLayout //日期选择
    private lateinit var datimeWheelLayout: DatimeWheelLayout //日期+时间

    /**
     * Gets the converted time first and the local formatted value second; the delete button passes
     * two empty strings to report a cleared value.
     */
    private var mOnConfirm: ((String, String) -> Unit)? = null
    private var mOnComplete: (() -> Unit)? = null
    fun setOnConfirm(onConfirm: ((String, String) -> Unit)?) {
        mOnConfirm = onConfirm
    }

    /**
     * The stored callback runs after cancel, after delete and after a confirmed pick, so the host
     * can close the picker from this one place.
     */
    fun setOnComplete(onCancel: (() -> Unit)?) {
        mOnComplete = onCancel
    }

    // 基础数据
    private var mWheelType = DOSSIER_WHEEL_TYPE_DATE_TIME
    private var mDateMode = 0 //日期模式
    private var mTimeMode = 0 //时间模式

    /**
     * The layout must be inflated before findView, and findView must run before initView, because
     * the style and click setup use the lateinit views.
     */
    init {
        View.inflate(context, R.layout.do_view_date_picker, this)
        findView()
        initView()
    }

    private fun findView() {
        // 初始化view
        tvCancel = findViewById(R.id.tv_cancel)
        tvTitle = findViewById(R.id.tv_title)
        tvConfirm = findViewById(R.id.tv_confirm)
        tvDelete = findViewById(R.id.tv_delete)
        dateWheelLayout = findViewById(R.id.date_wheel_layout)
        datimeWheelLayout = findViewById(R.id.datime_wheel_layout)
    }

    private fun initView() {
        initWheelLayout()

        tvCancel.setOnClickListener { mOnComplete?.invoke() }
        tvConfirm.setOnClickListener { onOk() }
        // Clearing reports empty strings and closes without reading the wheels.
        tvDelete.setOnClickListener {
            mOnConfirm?.invoke("", "")
            mOnComplete?.invoke()
        }
    }

    /**
     * Order matters here: configWheelLayout sets mWheelType, and setViewData reads it to choose
     * which layout gets the value. An empty value leaves the wheels on the current time that the
     * range call selected.
     */
    fun setConfig(wheelType: Int, isHaveFuture: Boolean, value: String) {
        configWheelLayout(wheelType, isHaveFuture)
        setViewData(value) //配置完后设置数据
    }

    /** 初始化WheelLayout */
    private fun initWheelLayout() {
        setPickerStyle(dateWheelLayout)
        setPickerStyle(datimeWheelLayout)
    }

    private fun setPickerStyle(wheelLayout: BaseWheelLayout) {
        wheelLayout.setTextSize(resources.getDimension(R.dimen.jh_sp_15))
        wheelLayout.setSelectedTextSize(resources.getDimension(R.dimen.jh_sp_15))
        wheelLayout.setTextColor(ContextCompat.getColor(context, R.color.fc_color_72))
        wheelLayout.setSelectedTextColor(ContextCompat.getColor(context, R.color.fc_color_text_black))
        wheelLayout.setIndicatorColor(ContextCompat.getColor(context, R.color.fc_color_primary))
    }

    private fun configWheelLayout(wheelType: Int, isHaveFuture: Boolean) {
        when (wheelType) {
            DOSSIER_WHEEL_TYPE_DATE_TIME -> configDatimeWheelLayout(isHaveFuture)
            else -> configDateWheelLayout(isHaveFuture)
        }
    }

    // 配置日期+时间选择器
    private fun configDatimeWheelLayout(isHaveFuture: Boolean) {
        // Recorded so that onOk and setViewData read the datime wheels; hiding the date layout
        // leaves only one set of wheels on screen.
        this.mWheelType = DOSSIER_WHEEL_TYPE_DATE_TIME
        // 日期+时间滚轮显示
        dateWheelLayout.visibility = View.GONE
        datimeWheelLayout.visibility = View.VISIBLE

        // Below, the selectable span runs from 200 years back to 50 years ahead, or only up to the
        // present moment when isHaveFuture is false, and the wheels open on the current time.
        datimeWheelLayout.setTimeMode(0)
        // 设置可选择的最小日期
        val yearBeforeEntity: DatimeEntity = DatimeEntity.yearOnFuture(-200)
        // 判断是否需要显示未来的时间日期
        val yearAfterEntity = if (isHaveFuture) DatimeEntity.yearOnFuture(50) else DatimeEntity.now()
        // 初始化
        datimeWheelLayout.setRange(yearBeforeEntity, yearAfterEntity, DatimeEntity.now())
        datimeWheelLayout.setDateLabel("年", "月", "日")
        datimeWheelLayout.setTimeLabel("时", "分", "秒")
    }

    // 配置日期选择器
    private fun configDateWheelLayout(isHaveFuture: Boolean) {
        // Recorded so that onOk and setViewData read the date wheels instead of the datime wheels.
        this.mWheelType = DOSSIER_WHEEL_TYPE_DATE
        // 日期滚轮显示
        datimeWheelLayout.visibility = View.GONE
        dateWheelLayout.visibility = View.VISIBLE

        // The span is the same as for the date-time picker, but counted in days: it ends today
        // when isHaveFuture is false, and today is the first selection.
        dateWheelLayout.setDateMode(0)
        // 设置可选择的最小日期
        val yearBeforeEntity: DateEntity = DateEntity.yearOnFuture(-200)
        // 判断是否需要显示未来的时间日期
        val yearAfterEntity = if (isHaveFuture) DateEntity.yearOnFuture(50) else DateEntity.today()
        // 初始化
        dateWheelLayout.setRange(yearBeforeEntity, yearAfterEntity, DateEntity.today())
        dateWheelLayout.setDateLabel("年", "月", "日")
    }

    /**
     * 点击确定按钮
     */
    private fun onOk() {
        // All six parts start at 0, so in date-only mode the hour, minute and second passed to the
        // listener stay 0.
        var year = 0
        var month = 0
        var day = 0
        var hour = 0
        var minute = 0
        var second = 0
        // 获取数据
        when (mWheelType) {
            DOSSIER_WHEEL_TYPE_DATE -> {
                year = dateWheelLayout.selectedYear
                month = dateWheelLayout.selectedMonth
                day = dateWheelLayout.selectedDay
            }

            DOSSIER_WHEEL_TYPE_DATE_TIME -> {
                year = datimeWheelLayout.selectedYear
                month = datimeWheelLayout.selectedMonth
                day = datimeWheelLayout.selectedDay
                hour = datimeWheelLayout.selectedHour
                minute = datimeWheelLayout.selectedMinute
                second = datimeWheelLayout.selectedSecond
            }
        }

        // 月日/时分秒的值 不足2位的加0
        val monthStr = String.format("%02d", month)
        // %02d pads single digits, so month 3 and minute 7 become 03 and 07; the year is used
        // without padding.
        val dayStr = String.format("%02d", day)
        val hourStr = String.format("%02d", hour)
        val minuteStr = String.format("%02d", minute)
        val secondStr = String.format("%02d", second)
        // 最后数据显示格式
        var value = ""  // 内容值
        var format = "" // 格式
        // Each pattern string matches how value is laid out, so the converter can parse it with
        // that pattern; hours use the 24-hour HH form.
        when (mWheelType) {
            DOSSIER_WHEEL_TYPE_DATE -> {
                if (mDateMode == 1) {
                    value = "$year-$monthStr"
                    format = "yyyy-MM"
                } else {
                    value = "$year-$monthStr-$dayStr"
                    format = "yyyy-MM-dd"
                }
            }
            DOSSIER_WHEEL_TYPE_DATE_TIME -> {
                if (mTimeMode == 0) {
                    value = "$year-$monthStr-$dayStr $hourStr:$minuteStr"
                    format = "yyyy-MM-dd HH:mm"
                } else {
                    value = "$year-$monthStr-$dayStr $hourStr:$minuteStr:$secondStr"
                    format = "yyyy-MM-dd HH:mm:ss"
                }
            }
        }
        // 数据处理
        mDateTimePickerListener.onPicked(format, value, year, month, day, hour, minute, second)
    }

    /**
     * This property is initialised after the init block, so it is ready only once construction is
     * finished; onOk is reached only from the confirm click.
     */
    private val mDateTimePickerListener = OnDateTimePickedListener { format, value, year, month, day, hour, minute, second ->
        val newTime = TimeUtil.local2Utc(value, format) //把本地时间字符串转成utc时间字符串
        LogUtils.d("format:$format, src:${value}, des:$newTime")

        // 回传结果
        mOnConfirm?.invoke(newTime, value)
        // 完成回调
        mOnComplete?.invoke()
    }

    /**
     * A single-method interface, so the listener can be written as a lambda; it receives the
     * pattern, the padded local string and the raw numbers.
     */
    fun interface OnDateTimePickedListener {
        fun onPicked(format: String, value: String, year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int)
    }

    // 初始化数据
    private fun setViewData(value: String) {
        // An empty value returns early and keeps the first selection made by setRange.
        if (TextUtils.isEmpty(value)) return
        // Parsing is left to FCFormDateTimePickerUtil; this branch must match the layout that
        // configWheelLayout made visible, or the value lands on hidden wheels.
        if (mWheelType == DOSSIER_WHEEL_TYPE_DATE_TIME) {
            // 年月日时分
            val datimeEntity = FCFormDateTimePickerUtil.getDatimeEntity(value)
            datimeWheelLayout.setDefaultValue(datimeEntity)
        } else {
            val dateEntity = FCFormDateTimePickerUtil.getDateEntity(value)
            dateWheelLayout.setDefaultValue(dateEntity)
        }
    }
}
