/*
 * Shows a multi-group form item as a vertical RecyclerView of sub-items. Binding a
 * MultiGroupScoreItemBean hands its sub-score list to the adapter. Any sub-item change the adapter
 * reports is re-raised as a change of this view.
 */
package com.dormera.lib_scoring_tool.widget.formview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.model.MultiGroupScoreItemBean
import com.dormera.lib_scoring_tool.score.adapter.ScoreMultiGroupRVAdapter

class MultiGroupFormView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FormView(context, attrs) {

    private lateinit var rvSubForm: RecyclerView

    // Must be initialized before the init block, which uses it via initRV()
    private val mAdapter = ScoreMultiGroupRVAdapter()

    init {
        inflate(context, R.layout.view_mult_group_form, this)
        initView()
    }

    private fun findView() {
        rvSubForm = findViewById(R.id.rv_sub_form)
    }

    private fun initView() {
        findView()
        initRV()
    }

    private fun initRV() {
        rvSubForm.layoutManager = LinearLayoutManager(context)
        rvSubForm.adapter = mAdapter


        // The changed sub-item passed in is ignored, so listeners only learn that this view's item
        // changed.
        mAdapter.setOnScoreMultiGroupListener(object : ScoreMultiGroupRVAdapter.OnScoreMultiGroupListener {
            override fun onItemDataChanged(itemBean: FormItemBean) {
                invokeOnItemDataChanged()
            }

        })
    }

    override fun getResult() {

    }

    override fun setScoreItemBean(itemBean: FormItemBean) {
        super.setScoreItemBean(itemBean)

        // Other bean types keep the base setup and leave the adapter showing whatever list it held
        // before.
        if (itemBean !is MultiGroupScoreItemBean) {
            LogUtils.d("itemBean is not GroupScoreItemBean")
            return
        }

        mAdapter.setItemList(itemBean.getSubScoreList())
    }

}
