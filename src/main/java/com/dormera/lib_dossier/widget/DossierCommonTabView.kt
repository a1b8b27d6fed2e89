/*
 * Shows a tab title and an optional count badge, inflated into this view when it is built.
 * setSelect and setPrimarySelect share one helper, and each passes its own selected colours for
 * the title and the count. When unselected, both turn grey.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dormera.lib_dossier.R

class DossierCommonTabView(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private lateinit var tvTitle: TextView
    private lateinit var tvCount: TextView

    init {
        View.inflate(getContext(), R.layout.do_view_common_tab, this)
        initView()
    }

    private fun initView() {
        tvTitle = findViewById(R.id.tv_title)
        tvCount = findViewById(R.id.tv_count)
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    /**
     * Zero hides the badge and clears its text. Any other value, negatives included, is shown as
     * its decimal string, so 12 shows "12".
     */
    fun setCount(count: Int) {
        if (count == 0) {
            tvCount.text = ""
            tvCount.visibility = View.GONE
        } else {
            tvCount.text = count.toString()
            tvCount.visibility = View.VISIBLE
        }
    }

    fun setPrimarySelect(value: Boolean) {
        setDossierTabViewSelect(value, R.color.do_color_primary, R.color.do_color_primary)
    }

    fun setSelect(value: Boolean) {
        setDossierTabViewSelect(value, R.color.do_text_black, R.color.do_color_tab_count_select)
    }

    /**
     * The colour arguments are colour resource ids, resolved with ContextCompat against this
     * view's context on every call.
     */
    private fun setDossierTabViewSelect(value: Boolean, selectTvTitleColor: Int, selectTvCountColor: Int) {
        if (value) {
            tvTitle.setTextColor(ContextCompat.getColor(getContext(), selectTvTitleColor))
            tvCount.setTextColor(ContextCompat.getColor(getContext(), selectTvCountColor))
        } else {
            tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.do_text_grey))
            tvCount.setTextColor(ContextCompat.getColor(getContext(), R.color.do_text_grey))
        }
    }
}
