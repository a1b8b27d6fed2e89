/*
 * Shows a date field that opens a picker on tap and stores the picked value in the bound
 * FormItemBean. The picker gets the item's designAttr. Its callback shows the local text, converts
 * it to UTC with the picker's format, stores both strings and notifies the listener.
 * setScoreItemBean fills the field from dataLabel, so a saved value reappears as the user picked
 * it.
 */
package com.dormera.lib_scoring_tool.widget.formview

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.DateTimePickerUtil
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.dormera.lib_scoring_tool.util.TimeUtil

class DateFormView(context: Context, attrs: AttributeSet? = null) : FormView(context, attrs) {

    private lateinit var tvDate: android.widget.TextView

    init {
        View.inflate(context,
            R.layout.view_date_form,
            this)

        initView()
    }

    private fun findView() {
        tvDate = findViewById(R.id.tv_date)
    }

    private fun initView() {
        findView()

        // Opens the date picker, ignoring rapid repeated clicks
        tvDate.setOnClickListener {
            // The throttle is keyed by this view's hashCode, so taps that come too close together
            // are dropped.
            if (LimitClickUtil.isFastCLick(tvDate.hashCode())) {
                return@setOnClickListener
            }

            showDateTimePicker()
        }
    }

    private fun showDateTimePicker() {
        // The picker is hosted by the current top activity, not by this view's Context.
        DateTimePickerUtil.showQuestionDatePicker(
            ActivityUtils.getTopActivity(),
            mScoreItemBean.designAttr,
            0,
            0,
            object : DateTimePickerUtil.OnDateTimePickedListener {
                override fun onPicked(
                    format: String,
                    value: String,
                    year: Int,
                    month: Int,
                    day: Int,
                    hour: Int,
                    minute: Int,
                    second: Int,
                ) {
                    tvDate.text = value
                    val utc = TimeUtil.local2Utc(value, format)
                    LogUtils.d("format:$format, src:$value, des:$utc")
                    // The UTC string is stored as the data and the local string as the label.
                    // setScoreItemBean later shows the label.
                    mScoreItemBean.setData(utc, value)

                    invokeOnItemDataChanged()
                }
            })
    }

    /**
     * Must run before the first tap, because the picker reads mScoreItemBean. An earlier tap
     * throws UninitializedPropertyAccessException.
     */
    override fun setScoreItemBean(itemBean: FormItemBean) {
        super.setScoreItemBean(itemBean)
        tvDate.text = mScoreItemBean.dataLabel
        itemBean.designAttr?.let {
        }
    }

    override fun getResult() {}


}
