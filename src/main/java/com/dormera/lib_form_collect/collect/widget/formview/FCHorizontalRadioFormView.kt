/*
 * Shows a single-choice form item as a horizontal row of options under a title, with required and
 * warning markers. setScoreItemBean fills in the title and markers, then hands the options, the
 * current value and the disabled flag to FCHorizontalRadioView. When the user picks an option, the
 * listener writes that option's value and label into the bean and reports the change, so getResult
 * has nothing left to do.
 */
package com.dormera.lib_form_collect.collect.widget.formview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.dormera.lib_form_collect.R
import com.dormera.lib_form_collect.collect.widget.formview.subview.FCHorizontalRadioView
import com.dormera.lib_scoring_tool.core.model.Options
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.widget.formview.FormView

class FCHorizontalRadioFormView(context: Context, attrs: AttributeSet? = null) : FormView(context, attrs) {

    private lateinit var tvTitle: TextView
    private lateinit var tvRequired: TextView
    private lateinit var horizontalRadioView: FCHorizontalRadioView
    private lateinit var imgJg: ImageView // 警告信号叹号问题处理

    init {
        inflate(context, R.layout.fc_view_horizontal_radio_form, this)
        initView()
    }

    private fun findView() {
        tvTitle = findViewById(R.id.tv_title)
        tvRequired = findViewById(R.id.tv_required)
        horizontalRadioView = findViewById(R.id.horizontal_radio_view)
        imgJg = findViewById(R.id.jg)
    }

    private fun initView() {
        findView()
        horizontalRadioView.setOnHorizontalRadioListener(object :
            FCHorizontalRadioView.OnHorizontalRadioListener {
            override fun onSelect(selectIndex: Int) {
                // selectIndex is a position in designAttr.options. For example, picking index 1 of
                // options [A, B] stores B.value as the data and B.label as the label.
                val options = mScoreItemBean.designAttr?.options?.get(selectIndex) as Options
                setResult(options.value, options.label)
                // Listeners are notified only after the bean holds the new value.
                invokeOnItemDataChanged()
            }
        })
    }

    override fun getResult() {
        //在填写好之后就有了不需要再获取
    }

    private fun setResult(data: String?, label: String?) {
        mScoreItemBean.setData(data, label)
    }

    override fun setScoreItemBean(itemBean: FormItemBean) {
        super.setScoreItemBean(itemBean)
        setValueData()
        setVisibility(itemBean)
        // The bean must carry an options list. That list is passed to the radio view together with
        // the currently stored data.
        val list = itemBean.designAttr?.options!!
        val value = itemBean.data
        // A missing designData or a null flag is treated as not disabled.
        val isDisable = itemBean.designData?.disabled ?: false
        horizontalRadioView.initViewData(list, value, isDisable)
    }

    private fun setVisibility(item: FormItemBean){
        val isWarning = item.designData?.isWarning ?: false
        if (isWarning) {
            imgJg.visibility = VISIBLE
        } else {
            imgJg.visibility = GONE
        }
    }

    private fun setValueData() {
        tvTitle.text = mScoreItemBean.designData?.nameZh
        if (mScoreItemBean.designData?.required == true) {
            tvRequired.visibility = VISIBLE
        } else {
            tvRequired.visibility = GONE
        }
    }

    /**
     * Forwards the flag directly to the radio view without changing the bean.
     */
    fun setEditable(isEditable: Boolean){
        horizontalRadioView.setEditable(isEditable)
    }

}
