/*
 * Shows text labels as TextView children of a FlowLayout. setLabels only stores a copy of the
 * strings, and nothing is drawn until setSingle clears the FlowLayout, sets its row limit and
 * inflates one label item per stored string. So setSingle must be called after each setLabels for
 * new labels to appear.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormera.lib_dossier.R

/**
 *
 * 实体标签View
 *
 */
class EntityLabelsView : ConstraintLayout {

    private val mLabels = arrayListOf<String>()

    // 标签FlowLayout
    private lateinit var flowLayout: FlowLayout

    /**
     * ===========================
     *          Public
     * ===========================
     */

    /**
     * 设置局部变量
     */
    fun setLabels(list: List<String>) {
        // Clearing first means repeated calls replace the labels rather than appending to them.
        mLabels.clear()
        mLabels.addAll(list)
    }

    fun setSingle(isSingle: Boolean) {
        // 清空
        flowLayout.removeAllViews()
        // 设置单行
        if (isSingle) {
            flowLayout.setMaxRows(1)
        } else {
            // Multi-row mode passes a row limit of 1000 rather than removing the limit.
            flowLayout.setMaxRows(1000)
        }
        // 重新添加
        mLabels.forEach {
            addLabelView(it)
        }
        invalidate()
    }

    /**
     * ===========================
     *          Private
     * ===========================
     */

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.do_view_entity_labels, this)
        findView()
    }

    private fun findView() {
        flowLayout = findViewById(R.id.flow_layout)
    }

    private fun addLabelView(label: String) {
        // Each label is a fresh TextView inflated without a parent, then added to the FlowLayout.
        val textView = View.inflate(context, R.layout.do_item_entity_label, null) as TextView
        textView.text = label
        flowLayout.addView(textView)
    }

}
