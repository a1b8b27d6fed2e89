/*
 * Shows a list with an empty bedside-list adapter, so only the DossierEmptyDataView placeholder
 * appears. initFragment binds the RecyclerView, then sets its layout manager, adapter and empty
 * view; initData loads nothing.
 */
package com.dormera.lib_dossier.patient.view.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.adapter.DossierPatientBedsideListAdapter
import com.dormera.lib_dossier.widget.DossierEmptyDataView
import com.dormera.lib_scoring_tool.base.BaseFragment

class DossierEmptyFragment : BaseFragment() {

    private lateinit var rvEntity: RecyclerView

    private val mAdapter = DossierPatientBedsideListAdapter()

    override fun initFragment(view: View, savedInstanceState: Bundle?) {
        // findView must run first, because initRv reads the lateinit rvEntity and would throw if
        // it were still unset.
        findView(view)
        initView()
        initData()
    }

    override fun layoutId(): Int = R.layout.do_fragment_empty

    private fun findView(view: View) {
        rvEntity = view.findViewById(R.id.rv_entity)
    }

    private fun initView() {
        initRv()
    }

    private fun initRv() {
        rvEntity.layoutManager = LinearLayoutManager(requireActivity())
        rvEntity.adapter = mAdapter
        // The adapter is never given items, so this empty view is what the list displays.
        mAdapter.setEmptyView(DossierEmptyDataView(requireActivity()))
        mAdapter.notifyDataSetChanged()
    }

    private fun initData() {

    }

}
