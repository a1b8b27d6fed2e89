/*
 * Binds the answer options of one scoring question into a list and highlights the option whose
 * value equals the question's current data. setScoreItemBean stores the question and works out a
 * title width from the device type, the orientation and the longest option label, then caps it at
 * a width derived from the screen size. convert fills in each row's label, its description and its
 * selected or unselected look. Rows bound before setScoreItemBean runs are compared against an
 * empty string.
 */
package com.dormera.lib_scoring_tool.score.adapter

import android.graphics.Paint
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.core.model.Options
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.FontUtil
import com.dormera.lib_scoring_tool.widget.formview.setDesc
import kotlin.math.ceil

class ScoreRadioRVAdapter(layoutResId: Int, data: MutableList<Options>? = null) : BaseQuickAdapter<Options, BaseViewHolder>(layoutResId, data) {
    private var scoreItemBean: FormItemBean? = null
    /**
     * Starts at -2 until setScoreItemBean runs. After that it is 0 on phones, a dimension in
     * tablet portrait, a measured width in tablet landscape, or -1 when no option has a label.
     */
    private var mItemTitleMaxWidth = -2

    override fun convert(holder: BaseViewHolder, item: Options) {
        holder.setText(R.id.tv_content, item.label)
        val tvDesc = holder.getView<TextView>(R.id.tv_desc)
        tvDesc.typeface = FontUtil.getSansRegularTypeface()
        tvDesc.setDesc(item.desc)
        // Selection is worked out again on every bind, so a row that gets recycled never keeps the
        // previous row's highlight.
        setSelected(holder, item)
    }

    fun setScoreItemBean(bean: FormItemBean) {
        this.scoreItemBean = bean
        mItemTitleMaxWidth = generateItemMaxTitleWidth(bean)
        // The cap only lowers the width. A result of -1 or 0 is always below the container width
        // and stays unchanged.
        if (mItemTitleMaxWidth > getTitleContainerMaxWidth()) {
            mItemTitleMaxWidth = getTitleContainerMaxWidth()
        }
    }

    private fun setSelected(holder: BaseViewHolder, item: Options) {
        val scoreItemBean = scoreItemBean
        // With no bean, or bean data that is null, the option value is compared with an empty
        // string.
        val value = scoreItemBean?.data ?: ""
        val flContent = holder.getView<FrameLayout>(R.id.fl_content)
        val tvContent = holder.getView<TextView>(R.id.tv_content)
        // Exactly one look is applied on each branch: the selected background with the st_color_40
        // text, or the unselected background with black text.
        if (value == item.value) {
            flContent.setBackgroundResource(R.drawable.bg_question_selected)
            tvContent.setTextColor(ContextCompat.getColor(context, R.color.st_color_40))
        } else {
            flContent.setBackgroundResource(R.drawable.bg_question_unselected)
            tvContent.setTextColor(ContextCompat.getColor(context, R.color.st_text_black))
        }
    }

    private fun generateItemMaxTitleWidth(scoreItemBean: FormItemBean): Int {
        return if (DeviceUtils.isTablet()) {
            val isPortrait = ScreenUtils.isPortrait()
            if (isPortrait) {
                context.resources.getDimensionPixelSize(R.dimen.st_dp_196)
            } else {
                //找出长度最长的字符
                var maxLabelStr = ""
                val options: MutableList<Options>? = scoreItemBean.designAttr?.options
                var lenMax = -1
                options?.let {
                    for (option: Options in options) {
                        // A null label counts as -1, so it can never win. On equal lengths the
                        // first option stays, because the test is a strict greater-than.
                        val length = option.label?.length ?: -1
                        if (length > lenMax) {
                            lenMax = length
                            maxLabelStr = option.label!!
                        }
                    }
                }
                // This is reached when there are no options or every label is null. An empty label
                // gives lenMax 0, and an empty string is then measured.
                if (lenMax < 0) {
                    return -1
                }
                // The fixed suffix makes the measured text wider than the longest label alone.
                maxLabelStr += "占位符"
                val paint = Paint()
                val labelTextSize: Float = context.resources.getDimension(R.dimen.st_sp_14)
                paint.textSize = labelTextSize
                val halfShowMoreWidth = context.resources.getDimensionPixelSize(R.dimen.st_dp_10)

                val minWidth = context.resources.getDimensionPixelSize(R.dimen.st_dp_252)
                // Example: if measureText returns 300.2 and st_dp_10 is 20 px, the width is 301 +
                // 40 = 341. It is then raised to st_dp_252 when that dimension is larger.
                val itemTitleMaxWidth: Int = ceil(paint.measureText(maxLabelStr)).toInt() + halfShowMoreWidth * 2

                LogUtils.d("generateItemMaxTitleWidth maxLabelStr:$maxLabelStr, width:$itemTitleMaxWidth")
                Math.max(itemTitleMaxWidth, minWidth)
            }

        } else {
            0
        }
    }

    private fun getTitleContainerMaxWidth(): Int {
        // Takes the larger of the two app screen dimensions, whatever the current orientation.
        val screenWidth = ScreenUtils.getAppScreenHeight().coerceAtLeast(ScreenUtils.getAppScreenWidth())
        return if (DeviceUtils.isTablet()) {
            if (ScreenUtils.isPortrait()) {
                screenWidth
            } else {
                // In tablet landscape, twice st_dp_83 is taken off that size.
                screenWidth - (context.resources.getDimensionPixelSize(R.dimen.st_dp_83) * 2)
            }
        } else {
            screenWidth
        }
    }

}
