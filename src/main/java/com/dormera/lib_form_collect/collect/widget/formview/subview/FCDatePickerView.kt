/*
 * Shows a bottom-sheet panel where the user picks a date or a date-time for one form item, and
 * writes the choice back into that FormItemBean. setFormItemBean reads the item's design
 * attributes to choose either the date-only wheel or the date-time wheel. It also sets that
 * wheel's precision, range and starting value, and records the choice in mWheelType, mDateMode and
 * mTimeMode. On confirm, onOk reads the visible wheel, builds a text value and a matching pattern
 * from those fields, and passes both to mDateTimePickerListener, which stores a UTC-converted
 * value with the local text as its label. Delete clears the item, and cancel, confirm and delete
 * each end by invoking mOnComplete.
 */
package com.dormera.lib_form_collect.collect.widget.formview.subview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.LogUtils
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.entity.DatimeEntity
import com.github.gzuliyujiang.wheelpicker.widget.BaseWheelLayout
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.github.gzuliyujiang.wheelpicker.widget.DatimeWheelLayout
import com.dormera.lib_form_collect.R
import com.dormera.lib_form_collect.util.FCFormDateTimePickerUtil
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.TimeUtil

/**
 * 表单填报 底部弹框的 日期填报 视图
 * */
class FCDatePickerView(context: Context, attrs: AttributeSet? = null) : BaseFormSubView(context, attrs)  {

    private lateinit var tvCancel: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var tvDelete: TextView
    /**
     * Only one of the two wheel layouts is visible at a time: configWheelLayout picks which one,
     * and onOk reads only the one that matches mWheelType.
     */
    private lateinit var dateWheelLayout: DateWheelLayout
    private lateinit var datimeWheelLayout: DatimeWheelLayout

    /**
     * Set from FCFormDateTimePickerUtil.getDateMode, then forced to 3 when the accuracy is "年".
     * onOk treats any value other than 1 or 3 as day precision.
     */
    private var mDateMode = 0 // 日期精度： 1：年月； 3：年
    /**
     * Copied from the mode given to the date-time wheel. onOk adds seconds to the output only when
     * this is not 0.
     */
    private var mTimeMode = 0 // 时间精度： 0: 时间精确到分钟；1：时间精确到秒

    /**
     * Holds WHEEL_TYPE_DATE_TIME or WHEEL_TYPE_DATE, whichever config method ran last. It starts
     * as the date-time type.
     */
    private var mWheelType = 0 // 视图类型，时间、日期
    companion object {
        private const val WHEEL_TYPE_DATE_TIME = 0
        private const val WHEEL_TYPE_DATE = 1
    }

    /**
     * Inflating must come first because findView looks up children of the inflated layout, and
     * initView uses those references.
     */
    init {
        inflate(context, R.layout.fc_view_date_picker, this)
        findView()
        initView()
    }

    private fun findView() {
        tvCancel = findViewById(R.id.tv_cancel)
        tvTitle = findViewById(R.id.tv_title)
        tvConfirm = findViewById(R.id.tv_confirm)
        tvDelete = findViewById(R.id.tv_delete)
        dateWheelLayout = findViewById(R.id.date_wheel_layout)
        datimeWheelLayout = findViewById(R.id.datime_wheel_layout)
    }

    private fun initView() {
        initWheelLayout()

        tvCancel.setOnClickListener {
            mOnComplete?.invoke()
        }
        // onOk runs before the change callback so the callback sees the new value. With no bean
        // set, the panel just closes.
        tvConfirm.setOnClickListener {
            mFormItemBean?.let {
                onOk()
                mOnItemDataChanged?.invoke(it)
            }
            mOnComplete?.invoke()
        }
        // Writes an empty value and label, then reports the change the same way a confirm does.
        tvDelete.setOnClickListener {
            mFormItemBean?.let {
                setItemEmptyData()
                mOnItemDataChanged?.invoke(it)
            }
            mOnComplete?.invoke()
        }
    }

    private fun initWheelLayout() {
        setPickerStyle(dateWheelLayout)
        setPickerStyle(datimeWheelLayout)
    }

    /**
     * Applies the same text sizes and colors to either wheel, so both look alike whichever one is
     * shown.
     */
    private fun setPickerStyle(wheelLayout: BaseWheelLayout){
        wheelLayout.textSize = resources.getDimension(R.dimen.jh_sp_15)
        wheelLayout.selectedTextSize = resources.getDimension(R.dimen.jh_sp_15)
        wheelLayout.textColor = ContextCompat.getColor(context, R.color.fc_color_72)
        wheelLayout.selectedTextColor = ContextCompat.getColor(context, R.color.fc_color_text_black)
        wheelLayout.indicatorColor = ContextCompat.getColor(context, R.color.fc_color_primary)
    }

    /**
     * The base class is updated first, so mFormItemBean is set before the wheel is configured and
     * before later clicks read it.
     */
    override fun setFormItemBean(bean: FormItemBean) {
        super.setFormItemBean(bean)
        configWheelLayout(bean)
        setViewData(bean)
    }

    private fun configWheelLayout(bean: FormItemBean) {
        val checkedAccuracy = bean.designAttr?.checkedAccuracy
        // Empty, "不限制", "时", "分" and "秒" accuracies use the date-time wheel; any other value
        // uses the date-only wheel.
        if (TextUtils.isEmpty(checkedAccuracy)
            || checkedAccuracy == "不限制"
            || checkedAccuracy == "时"
            || checkedAccuracy == "分"
            || checkedAccuracy == "秒") { // 时间
            configDatimeWheelLayout(bean)
        } else { // 日期
            configDateWheelLayout(bean)
        }

    }

    /** 配置 时间选择器 */
    private fun configDatimeWheelLayout(bean: FormItemBean) {
        mWheelType = WHEEL_TYPE_DATE_TIME
        dateWheelLayout.visibility = View.GONE
        datimeWheelLayout.visibility = View.VISIBLE

        // The same accuracy string decides the time mode. It is kept in mTimeMode so onOk can
        // choose a pattern with or without seconds.
        val timeMode = FCFormDateTimePickerUtil.getTimeMode(bean.designAttr?.checkedAccuracy)
        mTimeMode = timeMode
        datimeWheelLayout.setTimeMode(timeMode)
        // Without a parsable minDate the lower bound falls back to yearOnFuture(-200), and without
        // a parsable maxDate the upper bound falls back to yearOnFuture(50). A timeUpperLimit of
        // "currentTime" makes the upper bound now and ignores maxDate.
        val beforeEntity = FCFormDateTimePickerUtil.getDatimeEntity(bean.designAttr?.range?.minDate)
            ?: DatimeEntity.yearOnFuture(-200)
        val afterEntity = if (bean.designAttr?.timeUpperLimit == "currentTime") {
            DatimeEntity.now()
        } else {
            FCFormDateTimePickerUtil.getDatimeEntity(bean.designAttr?.range?.maxDate)
                ?: DatimeEntity.yearOnFuture(50)
        }
        // The item's stored data becomes the starting selection when it parses; otherwise the
        // wheel starts at now.
        val initialEntity = FCFormDateTimePickerUtil.getDatimeEntity(bean.getData()) ?: DatimeEntity.now()
        datimeWheelLayout.setRange(beforeEntity, afterEntity, initialEntity)
        datimeWheelLayout.setDateLabel("年", "月", "日")
        datimeWheelLayout.setTimeLabel("时", "分", "秒")
    }

    /** 配置 日期选择器 */
    private fun configDateWheelLayout(bean: FormItemBean) {
        mWheelType = WHEEL_TYPE_DATE
        datimeWheelLayout.visibility = View.GONE
        dateWheelLayout.visibility = View.VISIBLE

        mDateMode = FCFormDateTimePickerUtil.getDateMode(bean.designAttr?.checkedAccuracy)
        dateWheelLayout.setDateMode(mDateMode)

        // For "年" the month and day wheels and their labels are hidden, and mDateMode becomes 3,
        // so onOk emits the year alone whatever getDateMode returned.
        if (!bean.designAttr?.checkedAccuracy.isNullOrEmpty()) {
            if (bean.designAttr?.checkedAccuracy.equals("年")) {
                dateWheelLayout.monthWheelView.visibility = View.GONE
                dateWheelLayout.dayWheelView.visibility = View.GONE
                dateWheelLayout.monthLabelView.visibility = View.GONE
                dateWheelLayout.dayLabelView.visibility = View.GONE
                mDateMode = 3
            }
        }


        // Same bound rules as the date-time wheel, but using dates, with today in place of now.
        val beforeEntity = FCFormDateTimePickerUtil.getDateEntity(bean.designAttr?.range?.minDate)
            ?: DateEntity.yearOnFuture(-200)
        val afterEntity = if (bean.designAttr?.timeUpperLimit == "currentTime") {
            DateEntity.today()
        } else {
            FCFormDateTimePickerUtil.getDateEntity(bean.designAttr?.range?.maxDate)
                ?: DateEntity.yearOnFuture(50)
        }
        val initialEntity = FCFormDateTimePickerUtil.getDateEntity(bean.getData()) ?: DateEntity.today()
        dateWheelLayout.setRange(beforeEntity, afterEntity, initialEntity)
        dateWheelLayout.setDateLabel("年", "月", "日")
    }

    /** 更改日期、时间 监听器 */
    private val mDateTimePickerListener =
        OnDateTimePickedListener { format: String, src: String, year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int ->
            val des = TimeUtil.local2Utc(src, format)
            LogUtils.d("format:$format, src:$src, des:$des")

            setItemData(des, src)
        }

    /**
     * Receives the pattern and the assembled text along with the separate fields.
     * mDateTimePickerListener uses only format and value.
     */
    fun interface OnDateTimePickedListener {

        /**
         * Called when the user press the confirm button
         *
         * @param year   the year.
         * @param month  the month.
         * @param day    the day of the month.
         * @param hour   the hour of the day.
         * @param minute the minute of the hour.
         * @param second the second of the minute.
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

    /**
     * Fields the active wheel does not supply stay 0. For the date wheel, hour, minute and second
     * remain 0 and no date pattern uses them.
     */
    private fun onOk() {
        // 取值
        var year = 0
        var month = 0
        var day = 0
        var hour = 0
        var minute = 0
        var second = 0
        if (mWheelType == WHEEL_TYPE_DATE_TIME) {
            year = datimeWheelLayout.selectedYear
            month = datimeWheelLayout.selectedMonth
            day = datimeWheelLayout.selectedDay
            hour = datimeWheelLayout.selectedHour
            minute = datimeWheelLayout.selectedMinute
            second = datimeWheelLayout.selectedSecond
        } else if (mWheelType == WHEEL_TYPE_DATE) {
            year = dateWheelLayout.selectedYear
            month = dateWheelLayout.selectedMonth
            day = dateWheelLayout.selectedDay
        }
        // Each part is zero-padded to two digits, so month 3 and minute 7 become "03" and "07".
        // The year is used as it is.
        val monthStr = "%02d".format(month)
        val dayStr = "%02d".format(day)
        val hourStr = "%02d".format(hour)
        val minuteStr = "%02d".format(minute)
        val secondStr = "%02d".format(second)

        var newTime: String
        val format: String

        // 取格式，并 拼接
        if (mWheelType == WHEEL_TYPE_DATE_TIME) {
            if (mTimeMode == 0) { // 精确到分钟
                newTime = "$year-$monthStr-$dayStr $hourStr:$minuteStr"
                format = "yyyy-MM-dd HH:mm"
            } else { // 精确到秒
                newTime = "$year-$monthStr-$dayStr $hourStr:$minuteStr:$secondStr"
                format = "yyyy-MM-dd HH:mm:ss"
            }
        } else if (mWheelType == WHEEL_TYPE_DATE) {
            if (mDateMode == 1) { // 精确到月
                newTime = "$year-$monthStr"
                format = "yyyy-MM"
            } else if (mDateMode == 3) { // 精确到年
                newTime = "$year"
                format = "yyyy"
            } else { // 精确到天
                newTime = "$year-$monthStr-$dayStr"
                format = "yyyy-MM-dd"
            }
        } else {
            // Reached only if mWheelType holds neither type, and the listener then gets empty text
            // and an empty pattern.
            newTime = ""
            format = ""
        }

        mDateTimePickerListener.onPicked(format, newTime, year, month, day, hour, minute, second)
    }

    /**
     * value is the stored form value and label is the displayed text. Both go straight to the bean
     * when one is set.
     */
    private fun setItemData(value: String, label: String) {
        mFormItemBean?.setData(value, label)
    }

    private fun setItemEmptyData() {
        mFormItemBean?.setData("", "")
    }

    private fun setViewData(bean: FormItemBean){
    }
}
