/*
 * Binds one checkbox-style scoring option per row: its label, its description, and a pair of
 * correct and wrong icons whose look follows the value stored in the attached
 * CheckBoxScoreItemBean for that option. Call setScoreItemBean before rows bind. It feeds
 * setSelected and also fixes one shared title width that convert applies to every row, so the
 * labels line up in one column. That width comes from measuring the longest option label and is
 * capped by a dimension chosen by screen orientation. The setter does not refresh rows itself.
 */
package com.dormera.lib_scoring_tool.score.adapter

import android.graphics.Paint
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.core.model.Options
import com.dormera.lib_scoring_tool.model.CheckBoxScoreItemBean
import com.dormera.lib_scoring_tool.widget.formview.setDesc

import kotlin.math.ceil

class ScoreCheckBoxRVAdapter @JvmOverloads constructor(layoutResId: Int, list: MutableList<Options>? = null) :
    BaseQuickAdapter<Options, BaseViewHolder>(layoutResId, list) {

    /**
     * Null until setScoreItemBean runs; while it is null, every row shows both icons unselected.
     */
    private var scoreItemBean: CheckBoxScoreItemBean? = null
    /**
     * Shared title width in pixels. Any negative value, such as the -1 returned for an empty
     * option list, makes convert fall back to wrap-content.
     */
    private var mItemTitleMaxWidth = ViewGroup.LayoutParams.WRAP_CONTENT

    init {
        // Lets clicks on either icon reach the adapter's child-click listener.
        addChildClickViewIds(R.id.iv_right, R.id.iv_error)
    }

    override fun convert(holder: BaseViewHolder, item: Options) {
        holder.setText(R.id.tv_content, item.label)

        val descView = holder.getView<TextView>(R.id.tv_desc)
        val titleContainer = holder.getView<FrameLayout>(R.id.fl_content)
        // The width is set on every bind because a recycled row may still hold a width from an
        // earlier bean.
        if (mItemTitleMaxWidth >= 0) {
            titleContainer.layoutParams.width = mItemTitleMaxWidth
        } else {
            titleContainer.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        descView.setDesc(item.desc)

        setSelected(holder, item)
    }

    fun setScoreItemBean(scoreItemBean: CheckBoxScoreItemBean) {
        this.scoreItemBean = scoreItemBean
        mItemTitleMaxWidth = generateItemMaxTitleWidth(scoreItemBean)
        // Caps the measured width: a 300 px label in portrait, where st_dp_160 resolves to 240 px,
        // ends up at 240. A -1 result is never above the cap, so it stays -1.
        if (mItemTitleMaxWidth > getTitleContainerMaxWidth()) {
            mItemTitleMaxWidth = getTitleContainerMaxWidth()
        }
    }

    private fun generateItemMaxTitleWidth(scoreItemBean: CheckBoxScoreItemBean): Int {
        var maxLabelStr = ""
        var maxLabelLength = -1
        val designAttr = scoreItemBean.designAttr
        // Picks the label with the most characters, and the first one wins a tie. A null label
        // counts as -1, so it never wins, which keeps the !! below from being reached with null.
        designAttr?.options?.forEach {
            val length = it.label?.length ?: -1
            if (length > maxLabelLength) {
                maxLabelLength = length
                maxLabelStr = it.label!!
            }
        }
        if (maxLabelLength < 0) {
            return -1
        }

        maxLabelStr += " " // 末尾增加空格后再测量宽度

        val paint = Paint()
        paint.textSize = context.resources.getDimension(R.dimen.st_sp_14)
        val maxWidth = paint.measureText(maxLabelStr)

        // Rounds up so the text is not clipped: a measured 83.2 px becomes 84.
        val res = ceil(maxWidth).toInt()

        LogUtils.d("generateItemMaxTitleWidth maxLabelStr:$maxLabelStr, width:$res")

        return res
    }

    private fun setSelected(holder: BaseViewHolder, item: Options) {
        val ivRight = holder.getView<ImageView>(R.id.iv_right) // 正确
        val ivError = holder.getView<ImageView>(R.id.iv_error) // 错误

        // An option with no value is looked up under the empty string.
        val checkedVal = scoreItemBean?.getCheckBoxDataMapItem(item.value ?: "")

        // A value of 1 highlights the correct icon and 0 highlights the wrong icon. Null or any
        // other value leaves both unselected with the grey tint.
        if (checkedVal == 1) {
            // 正确，右边选中
            ivRight.setBackgroundResource(R.drawable.st_bg_item_selected)
            ivError.setBackgroundResource(R.drawable.st_bg_item_un_select)

            ivRight.setColorFilter(ContextCompat.getColor(context, R.color.st_white))
            ivError.setColorFilter(ContextCompat.getColor(context, R.color.st_color_72))
        } else if (checkedVal == 0) {
            ivRight.setBackgroundResource(R.drawable.st_bg_item_un_select)
            ivError.setBackgroundResource(R.drawable.st_bg_item_selected)

            ivRight.setColorFilter(ContextCompat.getColor(context, R.color.st_color_72))
            ivError.setColorFilter(ContextCompat.getColor(context, R.color.st_white))
        } else {
            ivRight.setBackgroundResource(R.drawable.st_bg_item_un_select)
            ivError.setBackgroundResource(R.drawable.st_bg_item_un_select)

            ivRight.setColorFilter(ContextCompat.getColor(context, R.color.st_color_72))
            ivError.setColorFilter(ContextCompat.getColor(context, R.color.st_color_72))
        }
    }

    private fun getTitleContainerMaxWidth(): Int {
        val dimenRes = if (ScreenUtils.isLandscape()) {
            R.dimen.st_dp_240
        } else {
            R.dimen.st_dp_160
        }
        // Returns pixels so the result can be compared directly with the measured text width.
        return context.resources.getDimensionPixelSize(dimenRes)
    }

}
