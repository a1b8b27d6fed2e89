/*
 * Displays one text value in a tappable row and edits it in a dialog. The row's label comes from
 * the bound bean. Confirming the dialog copies the entered text to the row and to the bean, then
 * notifies listeners.
 */
package com.dormera.lib_scoring_tool.widget.formview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.widget.InputTextDialogView

/**
单行文本
 */
class InputTextFormView@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
): FormView(context,attrs) {

    private lateinit var tvContent:TextView
    private lateinit var flContent:FrameLayout

    init {
        // The layout is inflated before initView because findView looks up child views that only
        // exist once this layout has been added to the view.
        inflate(context, R.layout.view_input_text_form,this)
        initView()
    }

    private fun findView(){
        tvContent = findViewById(R.id.tv_content)
        flContent = findViewById(R.id.fl_content)
    }

    private fun initView(){
        findView()
        flContent.setOnClickListener { showInputDialog() }
    }

    override fun getResult() {

    }

    override fun setScoreItemBean(itemBean: FormItemBean) {
        super.setScoreItemBean(itemBean)
        tvContent.text = mScoreItemBean.dataLabel
        itemBean.designAttr
    }

    private fun showInputDialog(){
        val view  = InputTextDialogView(context)
        view.setText(tvContent.text.toString())
        // Cancel closes the dialog without touching the row or the bean; only the confirm button
        // writes anything back.
        MaterialAlertDialogBuilder(context)
            .setTitle(mScoreItemBean.designData?.nameZh)
            .setView(view)
            .setPositiveButton("确定"){di,_->
                val txt = view.getText()
                // The row is updated first, then the bean, and only then are listeners notified,
                // so they see the value already stored.
                tvContent.setText(txt)
                mScoreItemBean.setData(txt)
                invokeOnItemDataChanged()
                di.dismiss()
            }
            .setNegativeButton("取消",null)
            .show()

        // Called after show(), so the input view is already inside the displayed dialog.
        view.requestETFocus()
    }
}
