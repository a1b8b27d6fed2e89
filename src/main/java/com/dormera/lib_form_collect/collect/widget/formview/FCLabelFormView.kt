/*
 * Displays a form item as a plain header showing only its nameZh text. It binds its single text
 * view at construction and holds no answer, so getResult does nothing.
 */
package com.dormera.lib_form_collect.collect.widget.formview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.dormera.lib_form_collect.R
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.widget.formview.FormView

class FCLabelFormView(context: Context, attrs: AttributeSet? = null) : FormView(context, attrs) {

    private lateinit var mText: TextView

    init {
        inflate(context, R.layout.fc_view_label_form, this)
        initView()
    }

    private fun findView(){
        mText = findViewById(R.id.question_header)
    }

    private fun initView(){
        findView()
    }

    override fun setScoreItemBean(itemBean: FormItemBean) {
        super.setScoreItemBean(itemBean)

        // A null designData or a null nameZh leaves the header blank.
        mText.text = itemBean.designData?.nameZh
    }

    override fun getResult() {
        //无数据
    }


}
