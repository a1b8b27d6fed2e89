/*
 * Shows a checkbox-style form item as a list of options, each row having a right and an error
 * button. A tap records 1 or 0 for that option's value in the bound CheckBoxScoreItemBean, calls
 * setCheckBoxDataIfAllOptionSet on it, refreshes the list and notifies the listener.
 * setScoreItemBean must run before any tap, because the tap path reads mScoreItemBean. The bound
 * bean must be a CheckBoxScoreItemBean, or the casts throw ClassCastException.
 */
package com.dormera.lib_scoring_tool.widget.formview

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.core.model.Options
import com.dormera.lib_scoring_tool.model.CheckBoxScoreItemBean
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.score.adapter.ScoreCheckBoxRVAdapter

class CheckBoxFormView(context: Context, attrs: AttributeSet? = null) :
    FormView(context, attrs) {

    private lateinit var mAdapter: ScoreCheckBoxRVAdapter

    private lateinit var rvItems: androidx.recyclerview.widget.RecyclerView

    private lateinit var ivMaterial: android.widget.ImageView

    init {
        View.inflate(context,
            R.layout.view_check_box_form,
            this)
        // Runs in init right after the inflate, so the lateinit views and the adapter exist before
        // any setter can be called.
        initView()
    }

    private fun findView() {
        rvItems = findViewById(R.id.rv_items)
        ivMaterial = findViewById(R.id.iv_material)
    }

    private fun initView() {
        findView()
        initRv()
    }

    private fun initRv() {
        rvItems.layoutManager = LinearLayoutManager(context)
        mAdapter = ScoreCheckBoxRVAdapter(R.layout.item_score_check_box)

        rvItems.adapter = mAdapter

        // Only two child ids are handled: iv_right records 1 and iv_error records 0 for the option
        // at the tapped position. Clicks on any other child id are ignored.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_right -> {
                    val d = (adapter.data[position] as Options)
                    setItemData(d.value, true)
                }
                R.id.iv_error -> {
                    val d = (adapter.data[position] as Options)
                    setItemData(d.value, false)
                }
            }
        }
    }

    /**
     * Steps run in this order: write the value, update the bean, refresh, then notify, so the
     * listener sees the updated bean. A null option value skips the map write but still refreshes
     * and notifies.
     */
    private fun setItemData(value: String?, isRight: Boolean) {
        value?.let {
            (mScoreItemBean as CheckBoxScoreItemBean).putCheckBoxDataMap(it, if (isRight) 1 else 0)
        }

        (mScoreItemBean as CheckBoxScoreItemBean).setCheckBoxDataIfAllOptionSet()

        mAdapter.notifyDataSetChanged()

        invokeOnItemDataChanged()
    }

    override fun setScoreItemBean(itemBean: FormItemBean) {
        super.setScoreItemBean(itemBean)

        // A missing designAttr and a null options list both give an empty list, so the view shows
        // no rows.
        if (itemBean.designAttr == null) {
            setList(itemBean, arrayListOf())
        } else {
            setList(itemBean, itemBean.designAttr!!.options ?: arrayListOf())
        }
    }

    private fun getTestList(): ArrayList<Options> {
        val arrayList = arrayListOf<Options>()
        arrayList.add(Options())
        arrayList.add(Options())
        arrayList.add(Options())
        arrayList.add(Options())
        arrayList.add(Options())
        arrayList.add(Options())
        arrayList.add(Options())
        arrayList.add(Options())
        arrayList.add(Options())
        arrayList.add(Options())
        arrayList.add(Options())
        return arrayList
    }

    private fun setList(itemBean: FormItemBean, data: List<Options>) {
        // The adapter gets the same bean instance that setItemData writes to. This works because
        // super.setScoreItemBean has already assigned mScoreItemBean.
        mAdapter.setScoreItemBean(mScoreItemBean as CheckBoxScoreItemBean)
        mAdapter.setList(data)
    }

    override fun getResult() {}

}
