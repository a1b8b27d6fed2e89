/*
 * Draws a numbered tab per item for page navigation. The tab at mCurSelectIndex gets the selected
 * style, and the tabs of completed items are filled. setCurSelectIndex moves the selection and
 * rebinds only the old and the new row. Tab numbers come from each item's position, so they follow
 * the list order.
 */
package com.dormera.lib_scoring_tool.score.adapter

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.ColorUtil

class ScoreNavigationRVAdapter @JvmOverloads constructor(list: MutableList<FormItemBean>? = null) :
    BaseQuickAdapter<FormItemBean, BaseViewHolder>(R.layout.item_score_navigation, list) {

    companion object {
        /**
         * Payload key. A bind that carries any payload leaves the row's views as they are.
         */
        val SCORE_NAVIGATIONPAYLOAD_BTN = "SCORE_NAVIGATIONPAYLOAD_BTN"
    }

    /**
    当前选中的页面 index
     */
    private var mCurSelectIndex = -1

    init {
        // Lets taps on the card reach the adapter's child-click listener.
        addChildClickViewIds(R.id.cv_item)
    }

    override fun convert(holder: BaseViewHolder, item: FormItemBean, payloads: List<Any>) {
        // Only a bind without payloads restyles the row.
        if (payloads.isEmpty()) {
            convert(holder, item)
        } else {
            payloads[0].toString() == SCORE_NAVIGATIONPAYLOAD_BTN
        }
    }

    override fun convert(holder: BaseViewHolder, item: FormItemBean) {
        val title = holder.getView<TextView>(R.id.tv_title)
        val container = holder.getView<ConstraintLayout>(R.id.cl_item)

        val indexSign = holder.getView<View>(R.id.view_select_sign)

        // This item's position in the adapter's data, which is compared with the selected index.
        val itemPosition = getItemPosition(item)

        // Reset here because a completed item sets a drawable on the title, which a recycled row
        // would otherwise keep.
        title.setBackgroundColor(ContextCompat.getColor(context, R.color.st_Transparent))
        if (mCurSelectIndex == itemPosition) {
            container.setBackgroundResource(R.drawable.st_bg_score_tab_out_selected)
            indexSign.visibility = View.VISIBLE
            title.setTextColor(ColorUtil.getColorPrimary(context))
        } else {
            container.setBackgroundResource(R.drawable.st_bg_score_tab_out)
            indexSign.visibility = View.INVISIBLE
            title.setTextColor(ContextCompat.getColor(context, R.color.st_text_black))
        }

        // Completion is applied after the selection style, so a completed tab always has white
        // text, whether selected or not.
        if (item.isComplete()) {
            title.setTextColor(ContextCompat.getColor(context, R.color.st_white))
            title.setBackgroundResource(R.drawable.st_bg_score_tab)
        }

        // Position 0 shows "01" and position 8 shows "09"; position 99 and above show three or
        // more digits.
        val numberStr = String.format("%02d", itemPosition + 1)
        title.text = numberStr
    }

    fun setCurSelectIndex(index: Int) {
        val lastSelectIndex = mCurSelectIndex
        mCurSelectIndex = index

        // The old index is checked against itemCount, since it is -1 before any selection and may
        // point past the end once the list is shorter.
        if (lastSelectIndex >= 0 && lastSelectIndex < itemCount) { // 原来的
            notifyItemChanged(lastSelectIndex)
        }

        // 更新
        notifyItemChanged(index)
    }

}
