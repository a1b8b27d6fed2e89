/*
 * Lets the user pick the two ends of a date range through a picker dialog and keeps the result in
 * mRangeBean. Tapping the min or max text opens a DossierDatePickerView set up from mWheelType,
 * mIsHaveFuture and that end's stored value. Confirming writes the label to the text view and both
 * value and label into mRangeBean. setConfig has to run before a tap for the picker to get the
 * intended wheel type and future flag.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.model.DossierFilterRangeBean
import com.dormera.lib_dossier.util.DossierDialogUtil

class DossierMoreFilterDateRangView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var mWheelType = 0
    private var mIsHaveFuture = false
    private var mRangeBean = DossierFilterRangeBean("", "", "", "")

    init {
        inflate(context, R.layout.do_view_more_filter_date_range, this)
        findView()
        initView()
    }

    private fun findView() {
        tvTitle = findViewById(R.id.tv_title)
        tvMinValue = findViewById(R.id.tv_min_value)
        tvMaxValue = findViewById(R.id.tv_max_value)
    }

    private fun initView() {
        tvMinValue.setOnClickListener { showDateDialog(true) }
        tvMaxValue.setOnClickListener { showDateDialog(false) }
    }

    private lateinit var tvTitle: TextView

    private lateinit var tvMinValue: TextView

    private lateinit var tvMaxValue: TextView

    /**
     * 设置类型
     */
    private fun setWheelType(wheelType: Int) {
        mWheelType = wheelType
    }

    private fun showDateDialog(isMin: Boolean) {
        DossierDatePickerView(context).apply {
            setConfig(
                mWheelType,
                mIsHaveFuture,
                if (isMin) {
                    mRangeBean.minValue
                } else {
                    mRangeBean.maxValue
                }
            )
            // Each end is written separately, so picking a min leaves the max untouched.
            setOnConfirm { value, label ->
                if (isMin) {
                    tvMinValue.text = label
                    mRangeBean.minValue = value
                    mRangeBean.minLabel = label

                } else {
                    tvMaxValue.text = label
                    mRangeBean.maxValue = value
                    mRangeBean.maxLabel = label
                }
            }
        }.let {
            DossierDialogUtil.showDatePickerDialog(it)
        }
    }

    fun setConfig(wheelType: Int, isHaveFuture: Boolean) {
        mWheelType = wheelType
        mIsHaveFuture = isHaveFuture
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setRangeBean(bean: DossierFilterRangeBean) {
        // The text views show the labels, while the values are kept only in mRangeBean for
        // getRangeBean.
        mRangeBean = bean.copy()
        tvMinValue.text = mRangeBean.minLabel
        tvMaxValue.text = mRangeBean.maxLabel
    }

    fun getRangeBean(): DossierFilterRangeBean {
        return mRangeBean.copy()
    }

    /**
     * 重置
     * */
    fun reset() {
        // Wheel type and the future flag survive a reset; only the four range strings and the
        // shown text are emptied.
        mRangeBean.minValue =""
        mRangeBean.minLabel =""
        mRangeBean.maxValue =""
        mRangeBean.maxLabel =""
        tvMinValue.text = mRangeBean.minLabel
        tvMaxValue.text = mRangeBean.maxLabel
    }
}
