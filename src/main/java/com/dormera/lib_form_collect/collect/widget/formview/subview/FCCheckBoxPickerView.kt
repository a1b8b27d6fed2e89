/*
 * Shows a multi-select picker for a form item. setFormItemBean first fills the adapter with the
 * available options, each wrapped unchecked, then checks those whose value appears in the list
 * parsed from the bean's data. Tapping a row flips that wrapper's checkState in place. Confirm
 * writes the checked values into the CheckBoxFormItemBean, then passes the bean to
 * mOnItemDataChanged, then calls mOnComplete. Cancel only calls mOnComplete, so the toggled states
 * are never written back.
 */
package com.dormera.lib_form_collect.collect.widget.formview.subview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormera.lib_form_collect.R
import com.dormera.lib_form_collect.collect.widget.formview.adapter.FCCheckBoxPickerRVAdapter
import com.dormera.lib_form_collect.model.FCCheckBoxItemBean
import com.dormera.lib_form_collect.model.form_item.CheckBoxFormItemBean
import com.dormera.lib_scoring_tool.core.util.CheckBoxDataUtil
import com.dormera.lib_scoring_tool.model.FormItemBean

/**
 * Description:弹窗-多选
 */
class FCCheckBoxPickerView : BaseFormSubView {

    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var tvTitle: TextView
    private lateinit var rvOptions: RecyclerView
    /**
     * The one adapter is reused for every bean, and the checkState of its FCCheckBoxItemBean
     * wrappers is the only selection state this view keeps.
     */
    private var mAdapter = FCCheckBoxPickerRVAdapter()


    /**
     * Inflating has to come first, because findView looks up the lateinit views in the inflated
     * layout and initView uses them.
     */
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        inflate(context, R.layout.fc_view_checkbox_picker, this)
        findView()
        initView()
    }

    private fun findView() {
        tvCancel = findViewById(R.id.tv_cancel)
        tvTitle = findViewById(R.id.tv_title)
        tvConfirm = findViewById(R.id.tv_confirm)
        rvOptions = findViewById(R.id.rv_options)
    }

    private fun initView() {
        initRV()
        //取消事件
        tvCancel.setOnClickListener {
            mOnComplete?.invoke()
        }

        // 确定事件
        tvConfirm.setOnClickListener {
            // With no bean set, confirm skips the write and the change callback but still
            // completes.
            mFormItemBean?.let {
                // The data is written before the callback, so the listener sees the new selection.
                setItemData()
                mOnItemDataChanged?.invoke(it)
            }
            mOnComplete?.invoke()
        }

    }

    private fun initRV() {
        rvOptions.layoutManager = LinearLayoutManager(context)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val itemBean = adapter.data[position] as FCCheckBoxItemBean
            // 1 means checked, and any other value is treated as unchecked and becomes 1.
            if (itemBean.checkState == 1) {
                itemBean.checkState = 0
            } else {
                itemBean.checkState = 1
            }
            // Only the tapped row is rebound, not the whole list.
            mAdapter.notifyItemChanged(position)
        }
        rvOptions.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
    }

    override fun setFormItemBean(bean: FormItemBean) {
        super.setFormItemBean(bean)
        // The list must be built first, because setViewData reads mAdapter.data to apply the
        // checks.
        initRvList(bean)
        setViewData(bean)
    }

    private fun initRvList(bean: FormItemBean) {
        val list = ArrayList<FCCheckBoxItemBean>()
        bean.designAttr?.options?.forEach {
            // 只保留可用的选项
            if (it.isAvailable) {
                // Every option starts at 0, and setViewData then decides which ones are checked.
                list.add(FCCheckBoxItemBean(it, 0))
            }
        }
        mAdapter.setList(list)
    }

    /**
     * 根据已有数据设置选中状态
     */
    private fun setViewData(bean: FormItemBean) {
        var dataList = CheckBoxDataUtil.getResult(bean.data);
        mAdapter.data.let {
            for (itemBean in it) {
                // Example: data parses to ["a","c"] and the options are a, b and c, so rows a and
                // c get 1 and b gets 0; a stored value with no available option is dropped.
                if (dataList.contains(itemBean.option.value)) {
                    itemBean.checkState = 1
                } else {
                    itemBean.checkState = 0
                }
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun setItemData() {
        val dataList = ArrayList<String>()
        mAdapter.data.forEach {
            if (it.checkState == 1) {
                // Values follow the displayed option order, not the order in which rows were
                // tapped.
                dataList.add(it.option.value!!)
            }
        }
        (mFormItemBean as CheckBoxFormItemBean).setListData(dataList)
    }

}
