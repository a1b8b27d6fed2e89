/*
 * Shows a Material date range picker preselected to today and limited to the span from 50 years
 * before today to 20 years after. It forwards the confirmed range to a callback. Each show call
 * first recomputes the bounds in initSettings, then builds the selector and constraints from those
 * fields, so the fields must be set before the builders run. An IllegalArgumentException raised
 * while building is only logged, and no picker is shown in that case.
 */
package com.dormera.lib_form_collect.util

import android.content.Context
import androidx.core.util.Pair
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.LogUtils
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.dormera.lib_form_collect.R
import java.util.Calendar
import java.util.TimeZone

class FCDateRangePicker() {

    /**
     * Today's UTC midnight in milliseconds, set in initSettings; the other bounds are derived from
     * it.
     */
    private var today =
        0L

    private var after20Year =0L
    private var before50Year =0L

    /**
     * lateinit, so reading it before initSettings has run throws.
     */
    private lateinit var todayPair:Pair<Long, Long>

    fun show(
        context: Context,
        manager: FragmentManager,
        onPositiveClickListener: ((Pair<Long, Long>) -> Unit)?
    ) {
        // Must run first because setupDateSelectorBuilder reads todayPair and
        // setupConstraintsBuilder reads the three bounds.
        initSettings()
        // 构建选择器
        val dateSelector = setupDateSelectorBuilder()
        // 构建限制器
        val constraints = setupConstraintsBuilder()

        // 设置样式
        dateSelector.setTheme(R.style.ThemeOverlay_Catalog_MaterialCalendar_FC)
        try {
            dateSelector.setCalendarConstraints(constraints.build())

            val picker = dateSelector.build()
            // 确定按钮的监听器
            picker.addOnPositiveButtonClickListener {
                // The chosen range: start and end, UTC midnight in milliseconds.
                @Suppress("UNCHECKED_CAST")
                onPositiveClickListener?.invoke(it as Pair<Long, Long>)
            }
            picker.show(manager, picker.toString())
        } catch (e: IllegalArgumentException) {
            LogUtils.e("DateRangePicker show e:${e.message}")
        }

    }


    private fun initSettings() {
        // 允许选择的范围是当日之前50年，当日之后20年
        today =
            MaterialDatePicker.todayInUtcMilliseconds()

        val  rightNow         = getClearedUtc();
        rightNow.setTimeInMillis(today);
        // roll changes only the YEAR field, so a day in year Y becomes the same month and day in
        // year Y+20. The same calendar is reset to today before the -50 roll.
        rightNow.roll(Calendar.YEAR, +20);
        after20Year = rightNow.getTimeInMillis();

        rightNow.setTimeInMillis(today);
        rightNow.roll(Calendar.YEAR, -50);
        before50Year = rightNow.getTimeInMillis();

        todayPair = Pair(today, today)
    }

    private fun getClearedUtc(): Calendar {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // clear() resets every field, so only the millis set next define the instant. The UTC zone
        // keeps the picker's UTC midnight values from shifting by the device offset.
        utc.clear()
        return utc
    }

    private fun setupDateSelectorBuilder(): MaterialDatePicker.Builder<*> {
        val builder =
            MaterialDatePicker.Builder.dateRangePicker()
        // Starts with a one-day range whose start and end are both today.
        builder.setSelection(todayPair)
        // 设置输入模式：日历视图
        builder.setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
        return builder
    }

    private fun setupConstraintsBuilder(): CalendarConstraints.Builder {
        val builder = CalendarConstraints.Builder()
        builder.setStart(before50Year) // 设置日期选择器允许的开始日期
        builder.setEnd(after20Year) // 设置日期选择器允许的结束日期
        builder.setOpenAt(today) // 设置日期选择器打开时显示的月份（滚至当前月份）
        return builder
    }

}
