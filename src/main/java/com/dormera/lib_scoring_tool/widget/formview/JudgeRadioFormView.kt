/*
 * Shows a true/false question as two image buttons and keeps the chosen answer in the bound
 * FormItemBean. setScoreItemBean picks the two answer options out of the design options by label
 * text, highlights the one whose value equals the stored data, and fills in the title and
 * description. A tap runs setSelectResult, which restyles both buttons, writes the option's value
 * and label into the bean and notifies listeners. setJudgeTitleWidth lets a container align
 * titles, capped by a limit that depends on screen orientation.
 */
package com.dormera.lib_scoring_tool.widget.formview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ScreenUtils
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.core.model.Options
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.FontUtil
import kotlin.math.min

class JudgeRadioFormView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FormView(context, attrs) {

    companion object {
        private const val OPTION_RIGHT = "正确"
        private const val OPTION_ERROR = "错误"

        /**
         * Any value other than STATE_RIGHT or STATE_ERROR is drawn as nothing selected.
         */
        private const val STATE_UNSET = -1
        private const val STATE_RIGHT = 1
        private const val STATE_ERROR = 0
    }

    private lateinit var flContent: FrameLayout
    private lateinit var tvContent: TextView

    private lateinit var tvDesc: TextView

    private lateinit var ivRight: ImageView
    private lateinit var ivError: ImageView

    init {
        inflate(context, R.layout.view_judge_radio_form, this)
        initView()
    }

    private fun findView() {
        flContent = findViewById(R.id.fl_content)
        tvContent = findViewById(R.id.tv_content)
        tvDesc = findViewById(R.id.tv_desc)
        ivRight = findViewById(R.id.iv_right)
        ivError = findViewById(R.id.iv_error)
    }

    /**
     * These are set in setScoreItemBean and stay null when no label matches, so a tap then changes
     * only the highlight.
     */
    private var rightOptions: Options? = null
    private var errorOptions: Options? = null

    private fun initView() {
        findView()

        tvDesc.typeface = FontUtil.getSansRegularTypeface()

        ivRight.setOnClickListener {
            setSelectResult(STATE_RIGHT)
        }
        ivError.setOnClickListener {
            setSelectResult(STATE_ERROR)
        }
    }

    override fun getResult() {

    }

    /**
     * The buttons are restyled before the option lookup, so with a null option the highlight still
     * moves but nothing is written and no change is reported.
     */
    private fun setSelectResult(result: Int) {
        setSelected(result)
        val optionData = when (result) {
            STATE_RIGHT -> {
                rightOptions
            }

            STATE_ERROR -> {
                errorOptions
            }

            else -> {
                null
            }
        }
        optionData ?: return
        setResult(optionData.value, optionData.label)
        invokeOnItemDataChanged()
    }

    /**
     * The chosen button gets the selected background and a white tint, while the other button, or
     * both when unset, gets the unselected background and the st_color_72 tint.
     */
    private fun setSelected(result: Int) {
        when (result) {
            STATE_RIGHT -> {
                ivRight.setBackgroundResource(R.drawable.st_bg_item_selected)
                ivError.setBackgroundResource(R.drawable.st_bg_item_un_select)

                ivRight.setColorFilter(ContextCompat.getColor(context, R.color.st_white))
                ivError.setColorFilter(ContextCompat.getColor(context, R.color.st_color_72))
            }

            STATE_ERROR -> {
                ivRight.setBackgroundResource(R.drawable.st_bg_item_un_select)
                ivError.setBackgroundResource(R.drawable.st_bg_item_selected)

                ivRight.setColorFilter(ContextCompat.getColor(context, R.color.st_color_72))
                ivError.setColorFilter(ContextCompat.getColor(context, R.color.st_white))

            }

            else -> {
                ivRight.setBackgroundResource(R.drawable.st_bg_item_un_select)
                ivError.setBackgroundResource(R.drawable.st_bg_item_un_select)

                ivRight.setColorFilter(ContextCompat.getColor(context, R.color.st_color_72))
                ivError.setColorFilter(ContextCompat.getColor(context, R.color.st_color_72))
            }
        }
    }

    private fun setResult(value: String?, name: String?) {
        mScoreItemBean.setData(value, name)
    }

    override fun setScoreItemBean(itemBean: FormItemBean) {
        super.setScoreItemBean(itemBean)

        // OPTION_RIGHT is tested first, so a label containing both texts counts as right, and a
        // later match replaces an earlier one. The fields are not cleared, so options from a
        // previously bound bean remain when the new bean has no match.
        itemBean.designAttr?.options?.let {
            it.forEach { option ->
                if (option.label?.contains(OPTION_RIGHT) == true) {
                    rightOptions = option
                } else if (option.label?.contains(OPTION_ERROR) == true) {
                    errorOptions = option
                }
            }
        }

        val itemData: String? = itemBean.data
        // The branches compare by equality in order, so null data matches a null right value
        // first, and data equal to both values selects right.
        when (itemData) {
            rightOptions?.value -> {
                setSelected(STATE_RIGHT)

            }

            errorOptions?.value -> {
                setSelected(STATE_ERROR)
            }

            else -> {
                setSelected(STATE_UNSET)
            }
        }

        tvContent.text = itemBean.designData?.nameZh
        setDesc(tvDesc, itemBean.designData?.desc)

        // This reapplies the regular typeface if it differs after setDesc has run.
        if (tvDesc.typeface != FontUtil.getSansRegularTypeface()) {
            tvDesc.typeface = FontUtil.getSansRegularTypeface()
        }
    }

    /**
     * 设置判断题目标题宽度
     */
    fun setJudgeTitleWidth(containerTitleWidth: Int) {
        // The smaller width wins. For example, 300 px requested against a portrait limit of 160 dp
        // at density 2 (320 px) gives 300 px.
        val max = getTitleContainerMaxWidth()
        flContent.layoutParams.width = min(containerTitleWidth, max)
    }

    private fun getTitleContainerMaxWidth(): Int {
        val id = if (ScreenUtils.isLandscape()) R.dimen.st_dp_240 else R.dimen.st_dp_160
        return context.resources.getDimensionPixelSize(id)
    }
}
