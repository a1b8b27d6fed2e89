/*
 * Renders a read-only summary row for a form item: a title, a status label whose colour depends on
 * its text, a required marker and a warning icon. The views are bound once at construction. Each
 * setScoreItemBean call then refreshes every view from the bean. getResult collects nothing.
 */
package com.dormera.lib_form_collect.collect.widget.formview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dormera.lib_form_collect.R
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.widget.formview.FormView

class FCGroupItemFormView(context: Context, attrs: AttributeSet? = null) : FormView(context, attrs) {

    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var tvRequired: TextView
    private lateinit var imgJg: ImageView // 警告信号叹号问题处理

    init {
        inflate(context, R.layout.fc_view_group_item_form, this)
        initView()
    }

    private fun findView() {
        tvTitle = findViewById(R.id.tv_title)
        tvContent = findViewById(R.id.tv_content)
        tvRequired = findViewById(R.id.tv_required)
        imgJg = findViewById(R.id.jg)
    }

    private fun initView() {
        findView()
    }

    private fun initContentTextView(itemBean: FormItemBean) {
        // Clears the hint so that only the status label, or nothing, appears in the content field.
        tvContent.hint = ""
    }

    override fun setScoreItemBean(itemBean: FormItemBean) {
        super.setScoreItemBean(itemBean)
        initContentTextView(itemBean)
        // setValueData reads the inherited mScoreItemBean rather than the parameter, so it is
        // called after super.setScoreItemBean.
        setValueData()
        setVisibility(itemBean)
    }

    private fun setVisibility(item: FormItemBean){
        // A null designData or a null flag counts as no warning, so the icon is hidden.
        val isWarning = item.designData?.isWarning ?: false
        if (isWarning) {
            imgJg.visibility = VISIBLE
        } else {
            imgJg.visibility = GONE
        }
    }

    override fun getResult() {
    }

    private fun setValueData(){
        tvTitle.text = mScoreItemBean.designData?.nameZh
        tvContent.text = mScoreItemBean.dataLabel
        // Only three exact label texts get their own colours: complete, incomplete and in
        // progress. Any other label, including null, falls back to the incomplete colour.
        when(mScoreItemBean.dataLabel){
            "已完成" -> tvContent.setTextColor(ContextCompat.getColor(context,R.color.fc_color_all_complete))
            "未填写" -> tvContent.setTextColor(ContextCompat.getColor(context,R.color.fc_color_un_complete))
            "填写中" -> tvContent.setTextColor(ContextCompat.getColor(context,R.color.fc_color_part_complete))
            else -> tvContent.setTextColor(ContextCompat.getColor(context,R.color.fc_color_un_complete))
        }
        if (mScoreItemBean.designData?.required == true) {
            tvRequired.visibility = VISIBLE
        } else {
            tvRequired.visibility = GONE
        }
    }
}
