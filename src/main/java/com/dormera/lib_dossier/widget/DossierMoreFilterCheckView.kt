/*
 * Shows a titled grid of toggleable filter options. Options from initOptions become adapter items;
 * a tap flips an item's isSelect, clearing the others first in single mode.
 * setDossierFilterCheckBean keeps the bean as mCheckBean and lets its list decide which items
 * start selected, and getDossierFilterCheckBean returns that bean with the live selection as its
 * list. Call initOptions before setDossierFilterCheckBean, because refreshView only marks items
 * already in the adapter.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.model.DossierFilterCheckBean
import com.dormera.lib_dossier.model.DossierFilterItemBean
import com.dormera.lib_dossier.model.HorizontalFilterBean
import com.dormera.lib_dossier.widget.adapter.DossierMoreFilterCheckRVAdapter

class DossierMoreFilterCheckView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val mAdapter = DossierMoreFilterCheckRVAdapter()
    private var mCheckBean = DossierFilterCheckBean("Procedure_Code_UU")

    init {
        inflate(context, R.layout.do_view_more_filter_check, this)
        findView()
        initView()
    }

    private fun findView() {
        tvTitle = findViewById(R.id.tv_title)
        rvOptions = findViewById(R.id.rv_options)
    }

    private fun initView() {
        // The grid is four columns wide, and each item takes 1, 2 or 4 of them by label length.
        // For example, "Yes" (3 chars) takes 1, "Pending" (7) takes 2, and any label of 9 or more
        // chars fills a whole row.
        val layoutManager = GridLayoutManager(context, 4)
        // 按标签长度决定占用的列数
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {

                val label = (mAdapter.data[position] as HorizontalFilterBean).value.label
                when {
                    label.length <= 3 -> {
                        return 1;
                    }
                    label.length <= 8 -> {
                        return 2;
                    }
                    else -> {
                        return 4;
                    }
                }
            }
        }
        rvOptions.layoutManager = layoutManager
        rvOptions.adapter = mAdapter

        mAdapter.setOnItemClickListener { _, _, i ->
            onClickRefreshList(i)
        }

        mAdapter.notifyDataSetChanged()
    }

    private lateinit var tvTitle: TextView
    private lateinit var rvOptions: RecyclerView

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    /**
     * 刷新选项列表
     */
    private fun onClickRefreshList(index: Int) {
        val bean = mAdapter.data[index]

        // In single mode, every item whose value differs from the tapped one is cleared before the
        // tapped one is flipped, so tapping an already selected item leaves nothing selected.
        if (isSingle) {
            for (item in mAdapter.data) {
                if (item.value != bean.value) {
                    // 其他置为非选中状态
                    item.isSelect = false
                }
            }

            mAdapter.notifyDataSetChanged()

            // 满足点击切换效果
            bean.isSelect = !bean.isSelect
        } else {
            bean.isSelect = !bean.isSelect
        }


        mAdapter.notifyDataSetChanged()

    }

    fun initOptions(list: List<HorizontalFilterBean>) {
        mAdapter.setList(list)
    }

    private var isSingle = false
    /**
     * 设置单选模式
     *  在当前控件的内部单选
     *  外部只单独出来一个控件时，和多选没什么区别
     */
    fun setSingleMode(isSingle: Boolean) {
        this.isSingle = isSingle
    }

    /**
     * 获取选中的条目
     */
    fun getSelectOptions(): MutableList<DossierFilterItemBean> {
        val selectList = mutableListOf<DossierFilterItemBean>()
        mAdapter.data.forEach {
            if (it.isSelect) {
                selectList.add(it.value)
            }
        }
        return selectList
    }

    /**
     *  刷新视图
     * */
    fun refreshView() {
        mAdapter.data.forEach {
            // Selection comes from comparing each item's value against mCheckBean.list by
            // equality, so any item whose value is not in that list ends up unselected.
            it.isSelect = mCheckBean.list.contains(it.value)
        }
        mAdapter.notifyDataSetChanged()
    }

    fun setDossierFilterCheckBean(bean: DossierFilterCheckBean) {
        mCheckBean = bean.copy()
        // A fresh list keeps later changes to the caller's list from reaching mCheckBean.
        mCheckBean.list = arrayListOf()
        mCheckBean.list.addAll(bean.list)

        refreshView()
    }

    fun getDossierFilterCheckBean(): DossierFilterCheckBean {
        val selectList = getSelectOptions()
        // Fields other than the list come from the last bean set, or from the one built at
        // construction if none was set.
        val bean = mCheckBean.copy()
        bean.list = arrayListOf()
        bean.list.addAll(selectList)
        return bean
    }

    /**
     * 重置
     * */
    fun reset() {
        // Only the item flags are cleared; mCheckBean keeps its list, so a later refreshView
        // brings the earlier selection back.
        mAdapter.data.forEach {
            it.isSelect = false
        }
        mAdapter.notifyDataSetChanged()
    }
}
