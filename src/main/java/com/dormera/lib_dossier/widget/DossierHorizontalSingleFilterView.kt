/*
 * Horizontal filter where exactly one item is selected after any tap. Values are wrapped into
 * HorizontalFilterBean with selection off. The item click handler clears every flag, sets the
 * tapped one and reports its position and value. setSelectIndex and getSelectIndex set and read
 * the same flags from code without firing the callback.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.model.DossierFilterItemBean
import com.dormera.lib_dossier.model.HorizontalFilterBean
import com.dormera.lib_dossier.widget.adapter.DossierHorizontalFilterRVAdapter

class DossierHorizontalSingleFilterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val mAdapter = DossierHorizontalFilterRVAdapter()
    private lateinit var rvFilter: RecyclerView
    private var mOnSelect: ((Int, DossierFilterItemBean) -> Unit)? = null

    init {
        View.inflate(context, R.layout.do_view_horizontal_single_filter, this)
        findView()
        initView()
    }

    private fun findView() {
        rvFilter = findViewById(R.id.rv_filter)
        rvFilter.adapter = this.mAdapter
        this.mAdapter.notifyDataSetChanged()
        this.mAdapter.setOnItemClickListener { adapter, _, position ->
            for (item in adapter.data) {
                (item as HorizontalFilterBean).isSelect = false
            }
            (adapter.data[position] as HorizontalFilterBean).isSelect = true
            // The callback runs before the redraw, and it fires even when the tapped item was
            // already selected.
            mOnSelect?.invoke(position, (adapter.data[position] as HorizontalFilterBean).value)
            this.mAdapter.notifyDataSetChanged()
        }
    }

    private fun initView() {
        rvFilter.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)

    }

    fun setDataList(list: List<DossierFilterItemBean>) {
        val list1 = ArrayList<HorizontalFilterBean>()
        for (i in list) {
            list1.add(HorizontalFilterBean(false, i))
        }
        mAdapter.setList(list1)
    }

    fun setOnSelect(onSelect: ((index: Int, bean: DossierFilterItemBean) -> Unit)?) {
        mOnSelect = onSelect
    }

    /**
     * The index must lie within the current data list, since getItem is called on it after all
     * flags are cleared.
     */
    fun setSelectIndex(index: Int) {
        for (i in mAdapter.data) {
            i.isSelect = false
        }
        mAdapter.getItem(index).isSelect = true
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Throws NotImplementedError when nothing is selected, as happens after setDataList until a
     * tap or a setSelectIndex call.
     */
    fun getSelectIndex(): Int {
        for (i in mAdapter.data.indices) {
            if (mAdapter.getItem(i).isSelect) return i
        }
        throw NotImplementedError("not have select item.")
    }
}
