/*
 * Holds a titled pair of text boxes for a typed minimum and maximum and exchanges them as a
 * DossierFilterRangeBean. setRangeBean fills the boxes from the bean's labels, and getRangeBean
 * reads them back so that each end's value and label both hold the typed text.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.model.DossierFilterRangeBean

class DossierMoreFilterEditableRangView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var mRangeBean = DossierFilterRangeBean("","","","")

    init {
        inflate(context, R.layout.do_view_more_filter_editable_range, this)
        findView()
        initView()
    }

    private fun findView() {
        tvTitle = findViewById(R.id.tv_title)
        etMinValue = findViewById(R.id.et_min_value)
        etMaxValue = findViewById(R.id.et_max_value)
    }

    private fun initView() {

    }

    private lateinit var tvTitle: TextView

    private lateinit var etMinValue: EditText

    private lateinit var etMaxValue: EditText

    fun setInputType(inputType: Int) {
        // One input type governs both boxes, so min and max accept the same kind of input.
        etMaxValue.inputType = inputType
        etMinValue.inputType = inputType
    }

    fun setHint(minHint: String, maxHint: String) {
        etMinValue.hint = minHint
        etMaxValue.hint = maxHint
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setRangeBean(bean: DossierFilterRangeBean) {
        mRangeBean = bean.copy()
        etMinValue.setText(mRangeBean.minLabel)
        etMaxValue.setText(mRangeBean.maxLabel)
    }

    fun getRangeBean(): DossierFilterRangeBean {
        // The typed text is written into mRangeBean itself before copying, so reading also updates
        // the stored bean. For example, typing 10 gives both minValue and minLabel the text "10".
        mRangeBean.minValue = etMinValue.text.toString()
        mRangeBean.minLabel = etMinValue.text.toString()

        mRangeBean.maxValue = etMaxValue.text.toString()
        mRangeBean.maxLabel = etMaxValue.text.toString()

        return mRangeBean.copy()
    }

    /**
     * 重置
     * */
    fun reset() {
        mRangeBean.minValue =""
        mRangeBean.minLabel =""
        mRangeBean.maxValue =""
        mRangeBean.maxLabel =""
        etMinValue.setText(mRangeBean.minLabel)
        etMaxValue.setText(mRangeBean.maxLabel)
    }
}
