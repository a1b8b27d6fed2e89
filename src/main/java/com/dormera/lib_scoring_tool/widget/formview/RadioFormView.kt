/*
 * Shows a single-choice form item as a RecyclerView of options, with an image header above them.
 * setScoreItemBean gives the adapter the bean and the design options, then decides whether the
 * header shows an image parsed from the description. Tapping a row writes that option's value and
 * label into the bean, redraws every row and notifies listeners.
 */
package com.dormera.lib_scoring_tool.widget.formview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.core.model.Options
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.score.adapter.ScoreRadioRVAdapter
import com.dormera.lib_scoring_tool.util.FormUtil
import com.dormera.lib_scoring_tool.widget.ImageHeader

class RadioFormView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FormView(context, attrs) {

    private lateinit var rvItems: RecyclerView

    // Must be initialized before the init block, which adds it as a header
    private val mImageHeader = ImageHeader(context)

    init {
        inflate(context, R.layout.view_radio_form, this)
        initView()
    }

    private fun findView() {
        rvItems = findViewById(R.id.rv_items)
    }

    private fun initView() {
        findView()

        initRv()
    }

    private lateinit var mAdapter: ScoreRadioRVAdapter

    private fun initRv() {
        rvItems.layoutManager = LinearLayoutManager(context)
        mAdapter = ScoreRadioRVAdapter(R.layout.item_score_radio)

        // Clearing the headers first keeps mImageHeader as the only header.
        mAdapter.removeAllHeaderView()
        mAdapter.addHeaderView(mImageHeader)

        rvItems.adapter = mAdapter

        mAdapter.setOnItemClickListener { adapter, _, position ->
            val pos = adapter.data[position] as Options
            setResult(pos.value, pos.label)
            invokeOnItemDataChanged()
        }
    }


    override fun getResult() {

    }

    private fun setResult(value: String?, name: String?) {
        mScoreItemBean.setData(value, name)
        // This redraws every row after the bean's data changes.
        mAdapter.notifyDataSetChanged()
    }

    override fun setScoreItemBean(itemBean: FormItemBean) {
        super.setScoreItemBean(itemBean)

        // A null designAttr gives an empty list, while a null options list inside it is passed on
        // as null.
        val options = itemBean.designAttr
        if (options != null) {
            setList(itemBean, options.options)
        } else {
            setList(itemBean, ArrayList())
        }

        // The image shows only when four conditions hold: the identifier contains "ssimg", the
        // description is non-empty, it parses, and the parsed url is non-empty. Every other path
        // hides the header with a null url.
        if (itemBean.designData?.identifier?.contains("ssimg") == true) {
            if (!TextUtils.isEmpty(itemBean.designData?.desc)) {
                val formImageDesc = FormUtil.parseImageFormDesc(itemBean.designData?.desc)
                if (formImageDesc != null) {
                    val content = formImageDesc.desc
                    if (!TextUtils.isEmpty(formImageDesc.url)) {
                        mImageHeader.setState(true, formImageDesc.url)
                    } else {
                        mImageHeader.setState(false, null)
                    }
                } else {
                    mImageHeader.setState(false, null)
                }
            } else {
                mImageHeader.setState(false, null)
                itemBean.designData?.desc
            }
        } else {
            mImageHeader.setState(false, null)
            itemBean.designData?.desc
        }
    }

    private fun getTestList(): ArrayList<Options> {
        val optionsList = ArrayList<Options>()

        val options1 = Options()
        val options2 = Options()
        val options3 = Options()
        val options4 = Options()
        val options5 = Options()
        val options6 = Options()
        val options7 = Options()
        val options8 = Options()
        val options9 = Options()
        val options10 = Options()
        val options11 = Options()

        optionsList.add(options1)
        optionsList.add(options2)
        optionsList.add(options3)
        optionsList.add(options4)
        optionsList.add(options5)
        optionsList.add(options6)
        optionsList.add(options7)
        optionsList.add(options8)
        optionsList.add(options9)
        optionsList.add(options10)
        optionsList.add(options11)
        return optionsList
    }

    private fun setList(itemBean: FormItemBean, list: List<Options>?) {
        // The bean reaches the adapter before its rows are replaced.
        mAdapter.setScoreItemBean(itemBean)
        mAdapter.setList(list)
    }

}
