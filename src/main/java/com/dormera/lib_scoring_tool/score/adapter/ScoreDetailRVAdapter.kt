/*
 * Lists each answered question with its answer label and a modify button. The button's visibility
 * is driven for all rows at once by modifySwitch, and taps go to the callback given to
 * setOnModifyClickListener.
 */
package com.dormera.lib_scoring_tool.score.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.model.FormItemBean

/**
 *  用于展示评分组件的数据
 */
class ScoreDetailRVAdapter @JvmOverloads constructor(list: MutableList<FormItemBean>? = null) :
    BaseQuickAdapter<FormItemBean, BaseViewHolder>(R.layout.item_score_detail, list) {

    /**
     * Changing the switch redraws every row, because each row reads the button's visibility only
     * at bind time.
     */
    var modifySwitch = false
        set(value) {
            field = value

            // 重新刷新页面
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: FormItemBean) {
        holder.setText(R.id.tv_question, item.designData?.nameZh)
        holder.setText(R.id.tv_answer, item.dataLabel)

        val tvModify = holder.getView<TextView>(R.id.tv_modify)
        // The callback field is read at tap time, so a listener set after binding still gets the
        // click.
        tvModify.setOnClickListener {
            mOnModifyClick?.invoke(item)
        }

        if (modifySwitch) {
            tvModify.visibility = View.VISIBLE
        } else {
            tvModify.visibility = View.GONE
        }
    }

    private var mOnModifyClick: ((data: FormItemBean) -> Unit)? = null

    fun setOnModifyClickListener(onModifyClick: ((data: FormItemBean) -> Unit)? = null) {
        mOnModifyClick = onModifyClick
    }

}
