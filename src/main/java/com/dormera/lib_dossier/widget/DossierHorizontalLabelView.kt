/*
 * Shows a list of DossierLabelBean items as a horizontally scrolling RecyclerView inside a
 * FrameLayout. Construction inflates the layout, binds the adapter and then sets a horizontal
 * layout manager. Callers only push data through setDataList, which hands the list straight to the
 * adapter.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.model.DossierLabelBean
import com.dormera.lib_dossier.widget.adapter.DossierHorizontalLabelRVAdapter

class DossierHorizontalLabelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val mAdapter = DossierHorizontalLabelRVAdapter()
    private lateinit var rvFilter: RecyclerView

    init {
        // Reuses the single-filter layout, so findView depends on that layout containing a
        // RecyclerView with id rv_filter.
        View.inflate(context, R.layout.do_view_horizontal_single_filter, this)
        findView()
        initView()
    }

    private fun findView() {
        rvFilter = findViewById(R.id.rv_filter)
        rvFilter.adapter = this.mAdapter
        this.mAdapter.notifyDataSetChanged()
    }

    private fun initView() {
        rvFilter.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
        // This listener only writes debug log lines on scroll and on scroll state changes; it
        // changes no state.
        rvFilter.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                LogUtils.d("rvFilter onScrolled")
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                LogUtils.d("rvFilter onScrolled onScrollStateChanged")
            }
        })
    }

    fun setDataList(list: List<DossierLabelBean>) {
        mAdapter.setList(list)
    }
}
