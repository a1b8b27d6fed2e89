/*
 * Shows scoring results as an indented tree. Each row's layer is looked up in the layer list that
 * comes with the data, and its rank there decides which of three title columns holds the name.
 * setLevel first resets every recycled view to the fully expanded state, then hides columns for
 * ranks 0 and 1. convert writes the name and score afterwards, so the order of these two calls
 * matters. Top-level rows get a tinted background when more than one layer is shown, and group-box
 * rows also show their maximum score.
 */
package com.dormera.lib_scoring_tool.score.adapter

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.model.ScoreDetailQuestionsModel
import com.dormera.lib_scoring_tool.model.ScoreGroupBoxItem

/**
 *  用于展示评分组件的数据
 */
class ScoreDetail2RVAdapter @JvmOverloads constructor(list: MutableList<FormItemBean>? = null) :
    BaseQuickAdapter<FormItemBean, BaseViewHolder>(R.layout.item_score_detail_2, list) {

    /**
     * Layers in display order. A row's index in this list is its rank, and a layer not in the list
     * gives -1.
     */
    private val mShowLayerList = mutableListOf<Int>()

    override fun convert(holder: BaseViewHolder, item: FormItemBean) {
        // Example: with showLayerList [2, 5, 7], a row on layer 5 gets rank 1, and its name goes
        // in the second column.
        val rankIndex = mShowLayerList.indexOf(item.itemState.layer)
        setLevel(holder, item, rankIndex)
        when (rankIndex) {
            0 -> {
                holder.setText(R.id.tv_first, item.designData?.nameZh)
                holder.setText(R.id.tv_max_score, item.maxScore.toString())
            }
            1 -> {
                holder.setText(R.id.tv_second, item.designData?.nameZh)
            }
            2 -> {
                holder.setText(R.id.tv_third, item.designData?.nameZh)
            }
            else -> {
                holder.setText(R.id.tv_first, item.designData?.nameZh)
            }
        }

        // The score text is written for every rank.
        holder.setText(R.id.tv_score, item.data)
    }

    private fun setLevel(holder: BaseViewHolder, item: FormItemBean, level: Int) {
        val firstView = holder.getView<TextView>(R.id.tv_first)
        val secondView = holder.getView<TextView>(R.id.tv_second)
        val thirdView = holder.getView<TextView>(R.id.tv_third)

        val divSecond = holder.getView<View>(R.id.div_second)
        val divThird = holder.getView<View>(R.id.div_third)
        val contentContainerView = holder.getView<View>(R.id.item_container)
        val maxScoreView = holder.getView<TextView>(R.id.tv_max_score)
        val maxScoreView2 = holder.getView<TextView>(R.id.tv_max_score_div)
        val viewScoreLink = holder.getView<View>(R.id.view_score_link)

        // Clearing the text is needed because convert fills only one column, and the others would
        // otherwise keep a recycled row's names.
        firstView.text = ""
        secondView.text = ""
        thirdView.text = ""

        firstView.visibility = View.VISIBLE
        secondView.visibility = View.VISIBLE
        thirdView.visibility = View.VISIBLE

        divSecond.visibility = View.VISIBLE
        divThird.visibility = View.VISIBLE
        maxScoreView.visibility = View.GONE
        maxScoreView2.visibility = View.GONE
        viewScoreLink.visibility = View.GONE
        contentContainerView.setBackgroundColor(ContextCompat.getColor(context, R.color.st_white))

        // Rank 2 and any other value keep all three columns; only ranks 0 and 1 hide some.
        when (level) {
            1 -> {
                thirdView.visibility = View.GONE
                divThird.visibility = View.GONE
            }
            0 -> {
                secondView.visibility = View.GONE
                divSecond.visibility = View.GONE

                thirdView.visibility = View.GONE
                divThird.visibility = View.GONE

                // With a single shown layer the background stays white, so the tint only marks a
                // top level when there are sublevels.
                if (mShowLayerList.size > 1) {
                    contentContainerView.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.st_color_f9
                        )
                    )
                }

                // convert sets the max score text for every rank-0 row, but it becomes visible
                // only for group-box rows.
                if (item is ScoreGroupBoxItem) {
                    maxScoreView.visibility = View.VISIBLE
                    maxScoreView2.visibility = View.VISIBLE
                    viewScoreLink.visibility = View.VISIBLE
                }
            }
        }
    }

    fun setItemList(questionsModel: ScoreDetailQuestionsModel) {
        // The layers are replaced before setList, so the bind triggered by setList already sees
        // the new ranks.
        mShowLayerList.clear()
        mShowLayerList.addAll(questionsModel.showLayerList)
        setList(questionsModel.itemList)
    }

}
