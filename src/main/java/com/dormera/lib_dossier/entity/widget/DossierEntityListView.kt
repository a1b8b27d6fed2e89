/*
 * Wraps a pull-to-refresh layout around a RecyclerView of DossierStrokeEntity items and forwards
 * refresh, load-more, click and child-click events to an EntityListViewAdapter set by the host.
 * The host drives the list: it starts a refresh with autoRefresh, supplies items through setList,
 * and reports results through finishRefresh, loadMoreComplete or loadMoreFail. Views are inflated
 * and looked up in init, so the lateinit fields are set before any public method runs. Until
 * setEntityListViewAdapter is called, every event is dropped.
 */
package com.dormera.lib_dossier.entity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntity
import com.dormera.lib_dossier.entity.widget.adapter.DossierEntityListAdapter
import com.dormera.lib_dossier.entity.widget.adapter.EntityListViewAdapter
import com.dormera.lib_dossier.widget.DossierEmptyDataView
import com.dormera.lib_dossier.widget.adapter.DoRefreshListenerAdapter
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

class DossierEntityListView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var rvEntity: RecyclerView
    private lateinit var con1: LinearLayout
    private var mEntityListViewAdapter: EntityListViewAdapter? = null
    private val mAdapter = DossierEntityListAdapter()

    init {
        // findView must follow inflation, because the ids exist only in the inflated layout.
        inflate(context, R.layout.do_view_entity_list, this)
        findView()
        initView()
    }

    private fun findView() {
        refreshLayout = findViewById(R.id.refresh_layout)
        rvEntity = findViewById(R.id.rv_entity)
        con1 = findViewById(R.id.con_1)
    }

    fun setBackGround(color: Int){
        con1.setBackgroundColor(color)
    }

    private fun initView() {
        initRv()
        initRefreshLayout()
        initLoadMore()
    }

    private fun initRv() {
        rvEntity.layoutManager = LinearLayoutManager(context)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            var entity = mAdapter.data[position]
            // Items with report type 1 bypass the fast-click guard
            if (entity.REPORTTYPE != 1) {
                // The throttle is keyed on the RecyclerView's hash code, so item clicks and child
                // clicks share one guard.
                if (LimitClickUtil.isFastCLick(rvEntity.hashCode()))
                    return@setOnItemClickListener
            }
            mEntityListViewAdapter?.onItemClickListener(position, entity)
        }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (LimitClickUtil.isFastCLick(rvEntity.hashCode()))
                return@setOnItemChildClickListener
            var entity = mAdapter.data[position]
            // A child click fires both callbacks, so onDeleteClick runs for a click on any child
            // view.
            mEntityListViewAdapter?.onItemChildClickListener(position, view, entity)
            mEntityListViewAdapter?.onDeleteClick(entity)
        }
        rvEntity.adapter = mAdapter
        val emptyView = DossierEmptyDataView(context)
        mAdapter.setEmptyView(emptyView)
        // The empty view is attached but stays hidden until the host calls setUseEmpty(true).
        mAdapter.isUseEmpty = false
        mAdapter.notifyDataSetChanged()
    }

    private fun initRefreshLayout() {
        refreshLayout.setOnMultiListener(object : DoRefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mEntityListViewAdapter?.onRefresh()
            }

            override fun onStart() {
                mEntityListViewAdapter?.onRefreshStart()
            }

            override fun onComplete() {
                mEntityListViewAdapter?.onRefreshComplete()
            }
        })
    }

    fun deleteItem(item: DossierStrokeEntity): Boolean {
        // The item is matched with equals; if it is absent, the list is left unchanged and false
        // is returned.
        val indexOf = mAdapter.data.indexOf(item)
        if (indexOf < 0) {
            return false
        }
        mAdapter.removeAt(indexOf)
        return true
    }

    fun deleteItem(caseUID: String?): Boolean {
        if (caseUID == null) {
            return false
        }
        mAdapter.data.let {
            // Only the first item with a matching UID is removed; for example, two items with UID
            // "a" leave the second in place.
            for (i in 0.until(it.size)) {
                if (it[i].UID == caseUID) {
                    mAdapter.removeAt(i)
                    return true
                }
            }
        }
        return false
    }

    private fun initLoadMore() {
        //自动加载更多
        mAdapter.loadMoreModule.isAutoLoadMore = true
        // Auto load-more does not trigger while the first page is too short to fill the screen.
        mAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            mEntityListViewAdapter?.onLoadMore()
        }
    }

    fun autoRefresh() {
        refreshLayout.autoRefresh()
    }

    fun finishRefresh(success: Boolean) {
        refreshLayout.finishRefresh(success)
    }

    fun setUseEmpty(value: Boolean) {
        mAdapter.isUseEmpty = value
    }

    fun loadMoreFail() {
        mAdapter.loadMoreModule.loadMoreFail()
    }

    /**
     * loadMoreEnd(true) stops further paging and hides the footer, while loadMoreComplete lets the
     * next scroll to the bottom request another page.
     */
    fun loadMoreComplete(canLoadMore: Boolean) {
        if (!canLoadMore) {
            //没有数据更多
            mAdapter.loadMoreModule.loadMoreEnd(true)
        } else {//需要自动加载
            mAdapter.loadMoreModule.loadMoreComplete()
        }
    }

    fun setList(list: List<DossierStrokeEntity>, canLoadMore: Boolean) {
        // setList replaces all items before updating the paging state, so adding a page to the
        // existing items has to go through the exposed adapter.
        mAdapter.setList(list)
        loadMoreComplete(canLoadMore)
    }

    fun getDataSize(): Int {
        return mAdapter.data.size
    }

    val adapter: DossierEntityListAdapter
        get() = mAdapter

    fun setEntityListViewAdapter(adapter: EntityListViewAdapter) {
        this.mEntityListViewAdapter = adapter
    }
}
