/*
 * Horizontal filter that lets the user pick one or several DossierFilterItemBean values. Incoming
 * items are wrapped in HorizontalFilterBean with their selection flag off. A tap must pass the
 * usability check and the fast-click guard; onClickRefreshList then rewrites the flags and
 * onSelectChange reports the selected values. Single-select mode and an "all" item at a fixed
 * index change how a tap rewrites the flags, while setSelectIndex sets the flags from code without
 * firing the callback.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.model.DossierFilterItemBean
import com.dormera.lib_dossier.model.HorizontalFilterBean
import com.dormera.lib_dossier.widget.adapter.DossierHorizontalFilterRVAdapter
import com.dormera.lib_scoring_tool.util.LimitClickUtil

class DossierHorizontalMultiFilterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs), DossierViewUsableInterface {
    private val mAdapter = DossierHorizontalFilterRVAdapter()
    private lateinit var rvFilter: RecyclerView
    private var mIsSingleSelect = false
    private var mOnSelect: ((List<DossierFilterItemBean>) -> Unit)? = null
    /**
     * When true, the item at mAllItemIndex acts as an "all" option that excludes every other
     * selection, so the index must point inside the current data list.
     */
    private var mIsHaveAll = false
    private var mAllItemIndex = 0
    /**
     * Gates only user taps; the programmatic setters below still change the selection while the
     * view is unusable.
     */
    private var mUsable = true

    init {
        View.inflate(context, R.layout.do_view_horizontal_multi_filter, this)
        findView()
        initView()
    }

    private fun findView() {
        rvFilter = findViewById(R.id.rv_filter)
        rvFilter.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
        mAdapter.setOnItemClickListener { _, _, position ->
            LogUtils.d("isUsable:${isUsable()}")
            if (!isUsable()) return@setOnItemClickListener
            // Drops the tap when LimitClickUtil flags it as too fast for the key made from the
            // adapter hash plus the position.
            if (LimitClickUtil.isFastCLick(mAdapter.hashCode() + position)) return@setOnItemClickListener
            onClickRefreshList(position)
            onSelectChange()
        }
    }

    private fun onClickRefreshList(index: Int) {
        val item = mAdapter.getItem(index)
        item.isSelect = !item.isSelect
        // Single select runs after the toggle, so tapping the already selected item leaves nothing
        // selected unless the all rule below restores the all item.
        if (mIsSingleSelect) {
            for (i in mAdapter.data.indices) {
                if (i != index) {
                    mAdapter.getItem(i).isSelect = false
                }
            }
        }
        // Example with the all item at 0 and items [All, A, B], nothing selected: tapping A sets A
        // and clears All; tapping A again leaves nothing selected, so All is set back; tapping All
        // forces All on and clears A and B.
        if (mIsHaveAll) {
            if (index == mAllItemIndex) {
                item.isSelect = true
                for (i in mAdapter.data.indices) {
                    if (i != mAllItemIndex) {
                        mAdapter.getItem(i).isSelect = false
                    }
                }
            } else {
                if (item.isSelect) {
                    mAdapter.getItem(mAllItemIndex).isSelect = false
                } else {
                    var isHaveSelectItem = false
                    for (i in mAdapter.data.indices) {
                        if (mAdapter.getItem(i).isSelect) {
                            isHaveSelectItem = true
                        }
                    }
                    if (!isHaveSelectItem) {
                        mAdapter.getItem(mAllItemIndex).isSelect = true
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Reports values in adapter order after every accepted tap, including an empty list when
     * nothing is left selected.
     */
    private fun onSelectChange() {
        val list = ArrayList<DossierFilterItemBean>()
        for (i in mAdapter.data) {
            if (i.isSelect) list.add(i.value)
        }
        mOnSelect?.invoke(list)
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

    fun setOnSelect(onSelect: ((List<DossierFilterItemBean>) -> Unit)?) {
        mOnSelect = onSelect
    }

    fun setIsSingleSelect(isSingle: Boolean) {
        mIsSingleSelect = isSingle
    }

    /**
     * 根据选中项选中筛项
     */
    fun setSelectIndex(list: List<DossierFilterItemBean>) {
        for (i in mAdapter.data) {
            i.isSelect = false
        }
        // Matching uses equals on the item values; values that are not in the data are ignored,
        // and the all rule is not applied here.
        for (i in mAdapter.data) {
            if (list.contains(i.value)) {
                i.isSelect = true
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * 根据选中项选中筛项
     */
    fun setSelectIndex(bean: DossierFilterItemBean) {
        for (i in mAdapter.data) {
            i.isSelect = i.value == bean
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Returns the first selected position and throws NotImplementedError when no item is selected,
     * which is the state right after setDataList.
     */
    fun getSelectIndex(): Int {
        for (i in mAdapter.data.indices) {
            if (mAdapter.getItem(i).isSelect) return i
        }
        throw NotImplementedError("not have select item.")
    }

    /**
     * @param allItemIndex 全部筛项的位置
     */
    fun setAllConfig(isHaveAll: Boolean, allItemIndex: Int) {
        mIsHaveAll = isHaveAll
        mAllItemIndex = allItemIndex
    }

    override fun setUsable(value: Boolean) {
        mUsable = value
    }

    override fun isUsable() = mUsable
}
