/*
 * Inflates the empty-data layout into this LinearLayout when it is built and adds no behaviour of
 * its own.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.dormera.lib_dossier.R

/**
 * 自定义空页面
 */
class DossierEmptyDataView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        View.inflate(context, R.layout.do_view_empty_data, this)
        initView()
    }

    private fun initView() {
    }
}
