/*
 * Hosts one SubScoreFormViewContainer per item, passing it the item and a shared title width, and
 * forwards its data-change events to the registered OnScoreMultiGroupListener. Use setItemList
 * rather than plain setList, since it works out that width from the longest multi-group judge name
 * before the rows bind.
 */
package com.dormera.lib_scoring_tool.score.adapter

import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.FormUtil
import com.dormera.lib_scoring_tool.util.ViewUtil
import com.dormera.lib_scoring_tool.widget.formview.SubScoreFormViewContainer

class ScoreMultiGroupRVAdapter @JvmOverloads constructor(itemList: MutableList<FormItemBean>? = null) :
    BaseQuickAdapter<FormItemBean, BaseViewHolder>(R.layout.item_score_multi_group, itemList) {

    private var mOnScoreVPListener: OnScoreMultiGroupListener? = null

    /**
     * Stays at wrap-content until setItemList measures a positive width. A later call that
     * measures 0 keeps the previous width.
     */
    private var mJudgeTitleWidth = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun convert(holder: BaseViewHolder, item: FormItemBean) {
        val subJudgeFormView =
            holder.getView<SubScoreFormViewContainer>(R.id.form_view_container)
        // Set on every bind so that a recycled container reports changes through the current
        // listener.
        subJudgeFormView.setOnItemDataChanged {
            mOnScoreVPListener?.onItemDataChanged(it)
        }
        subJudgeFormView.setScoreItem(item, mJudgeTitleWidth)

    }

    fun setOnScoreMultiGroupListener(listener: OnScoreMultiGroupListener) {
        mOnScoreVPListener = listener
    }

    fun setItemList(itemList: List<FormItemBean>) {
        // 取得维度名称最长的值的宽度
        var labelName = ""
        // Chooses by character count, not measured width. Only items that FormUtil marks as
        // multi-group judge views count, and the first of equal length wins.
        for (item in itemList) {
            if (FormUtil.isMultiGroupJudgeView(item)) {
                val searchLabelName = item.designData?.nameZh ?: ""
                if (searchLabelName.length > labelName.length) {
                    labelName = item.designData?.nameZh!!
                }
            }
        }
        val width = ViewUtil.getTextViewWidth(context, labelName, R.dimen.st_sp_14)
        if (width > 0) {
            mJudgeTitleWidth = width
        }
        setList(itemList)
    }

    interface OnScoreMultiGroupListener {
        fun onItemDataChanged(itemBean: FormItemBean)
    }

}
