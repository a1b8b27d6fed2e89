/*
 * Binds each question of a scoring form as one full page: a header, a form container, a page
 * counter, and previous, next and save buttons in both a normal and a tablet-landscape layout.
 * Every button, and every change in the form, is forwarded to a single OnScoreVPListener set by
 * the owner. Which buttons show depends on the page's position in data, on whether the question is
 * complete, and on isModifyMode. A change notification carrying PAYLOAD_BTN refreshes only those
 * buttons, while setIsModifyMode rebinds every page. In tablet landscape, a post-layout pass
 * centres the form vertically using the measured view heights.
 */
package com.dormera.lib_scoring_tool.score.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.widget.QuestionHeader
import com.dormera.lib_scoring_tool.widget.formview.FormViewContainer
import kotlin.math.max

class ScoreVP2Adapter2(data: MutableList<FormItemBean>? = null) : BaseQuickAdapter<FormItemBean, BaseViewHolder>(R.layout.item_score, data) {
    private var mOnScoreVPListener: OnScoreVPListener? = null
    private var isModifyMode = false

    override fun convert(holder: BaseViewHolder, item: FormItemBean, payloads: List<Any>) {
        // An empty payload list means a full bind. Otherwise only the first payload is read, and
        // any payload other than PAYLOAD_BTN leaves the page untouched.
        if (payloads.isEmpty()) {
            convert(holder, item)
        } else {
            val payloadStr = payloads[0].toString()
            if (payloadStr == PAYLOAD_BTN) {
                setBtnState(holder, item)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: FormItemBean) {
        val formContainer = holder.getView<FormViewContainer>(R.id.form_view_container)
        val tvNextStep = holder.getView<TextView>(R.id.tv_next_step)
        val tvSave = holder.getView<TextView>(R.id.tv_save)
        val tvPreviousStep = holder.getView<TextView>(R.id.tv_previous_step)
        val tvIndex = holder.getView<TextView>(R.id.tv_cur_page)
        val tvAllPageCount = holder.getView<TextView>(R.id.tv_total_page)
        val flLandGuide = holder.getView<FrameLayout>(R.id.fl_land_guide)
        val llGuide = holder.getView<LinearLayout>(R.id.ll_normal_guide)
        val tvLandPreviousStep = holder.getView<TextView>(R.id.tv_land_previous_step)
        val tvLandNextStep = holder.getView<TextView>(R.id.tv_land_next_step)
        val tvLandSave = holder.getView<TextView>(R.id.tv_land_save)
        val questionHeader = holder.getView<QuestionHeader>(R.id.question_header)
        tvAllPageCount.text = data.size.toString()
        // The page number is 1-based, so layoutPosition 0 shows as 1 of data.size.
        tvIndex.text = (1 + holder.layoutPosition).toString()
        formContainer.setOnItemDataChanged {
            mOnScoreVPListener?.onItemDataChanged(it)
        }
        tvNextStep.setOnClickListener { nextStep() }
        tvLandNextStep.setOnClickListener { nextStep() }
        tvLandPreviousStep.setOnClickListener { previousStep() }
        tvPreviousStep.setOnClickListener { previousStep() }
        // The portrait save button forwards the click without checking completeness. The landscape
        // button below does check it.
        tvSave.setOnClickListener {
            mOnScoreVPListener?.onSaveClick()
        }
        tvLandSave.setOnClickListener {
            // The landscape save button appears on the last page even when the question is
            // incomplete. So this check and its toast are what stop an incomplete save from there.
            if (!item.isComplete()) {
                ToastUtils.showShort("请选择或填写内容")
                return@setOnClickListener
            }
            mOnScoreVPListener?.onSaveClick()
        }

        questionHeader.setData(item)
        formContainer.setFormItem(item)
        // Button visibility is set after the form is bound, so it reflects the item as it stands
        // at this bind.
        setBtnState(holder, item)

        val isPad = DeviceUtils.isTablet()
        // Exactly one of the two guide bars is visible. Margins are recalculated only for the
        // landscape tablet layout.
        if (isPad && ScreenUtils.isLandscape()) {
            llGuide.visibility = View.GONE
            flLandGuide.visibility = View.VISIBLE
            computeSubFormViewMarginTop(holder)
        } else {
            llGuide.visibility = View.VISIBLE
            flLandGuide.visibility = View.GONE
        }
    }

    private fun nextStep() {
        mOnScoreVPListener?.onNextStepClick()
    }

    private fun previousStep() {
        mOnScoreVPListener?.onPreviousStepClick()
    }

    private fun computeSubFormViewMarginTop(holder: BaseViewHolder) {
        // Takes the smaller screen dimension, which is the height while in landscape.
        val screenHeight = ScreenUtils.getAppScreenHeight().coerceAtMost(ScreenUtils.getAppScreenWidth())
        val rlContentContainer = holder.getView<RelativeLayout>(R.id.rl_content_container)
        val flLandGuide = holder.getView<FrameLayout>(R.id.fl_land_guide)
        val formViewContainer = holder.getView<FormViewContainer>(R.id.form_view_container)
        val questionHeader = holder.getView<QuestionHeader>(R.id.question_header)
        // Posting defers the work until after layout, so the heights and the y position read here
        // are measured values and not zero.
        flLandGuide.post {
            val flPreviousStepHeight = context.resources.getDimensionPixelSize(R.dimen.st_dp_8)
            val statusBarHeight = BarUtils.getStatusBarHeight()
            // Half the vertical space left over after the header, the guide bar, the form, the
            // container offset and the status bar. Example: screen 1200, header 200, guide 100,
            // form 500, y 100, status bar 50 gives (1200 - 950) / 2 = 125.
            val formViewContainerMaxMargin = (screenHeight - (questionHeader.height + flLandGuide.height + formViewContainer.height + rlContentContainer.y.toInt() + statusBarHeight)) / 2
            // Clamped at 0 for the form so a tall form never gets a negative top margin.
            val maxMargin = max(formViewContainerMaxMargin, 0)
            LogUtils.d("computeSubFormViewMarginTop height:$screenHeight, rlContentContainer.height:${rlContentContainer.height}, rlContentContainer.y:${rlContentContainer.y}, flLandGuide.height:${flLandGuide.height}, formViewContainerMaxMargin:${maxMargin}")
            val layoutParams = formViewContainer.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = maxMargin
            formViewContainer.layoutParams = layoutParams

            val flPreviousStepLayoutParams = flLandGuide.layoutParams as LinearLayout.LayoutParams
            // The guide bar uses the unclamped value but never less than st_dp_8. A form that
            // overflows the screen still leaves that gap.
            flPreviousStepLayoutParams.topMargin = max(formViewContainerMaxMargin, flPreviousStepHeight)
            flLandGuide.layoutParams = flPreviousStepLayoutParams
        }
    }

    private fun setBtnState(holder: BaseViewHolder, item: FormItemBean) {
        val tvNextStep = holder.getView<TextView>(R.id.tv_next_step)
        val tvSave = holder.getView<TextView>(R.id.tv_save)
        val tvPreviousStep = holder.getView<TextView>(R.id.tv_previous_step)
        val tvLandPreviousStep = holder.getView<TextView>(R.id.tv_land_previous_step)
        val tvLandNextStep = holder.getView<TextView>(R.id.tv_land_next_step)
        val tvLandSave = holder.getView<TextView>(R.id.tv_land_save)

        // indexOf finds the item by equality, so if two pages are equal both take the first one's
        // position.
        val curItemPos = data.indexOf(item)
        //1.全部为第一页，第一页不显示“上一题”
        if (curItemPos == 0) {
            tvPreviousStep.visibility = View.GONE
        } else {
            tvPreviousStep.visibility = View.VISIBLE
        }
        //2.全部为第N页，第N页不显示“下一题”
        if (curItemPos == data.size - 1 && item.isComplete()) {
            tvNextStep.visibility = View.GONE
            tvSave.visibility = View.VISIBLE
        } else {
            tvNextStep.visibility = View.VISIBLE

            if (isModifyMode) {
                tvSave.visibility = View.VISIBLE
            } else {
                tvSave.visibility = View.GONE
            }
        }
        //3.全部为第N页，第N页显示保存按钮
        if (curItemPos == (data.size - 1)) {
            tvLandNextStep.visibility = View.GONE
            tvLandSave.visibility = View.VISIBLE
        } else {
            tvLandNextStep.visibility = View.VISIBLE
            tvLandSave.visibility = View.GONE
        }
        //4.全部为第一页，第一页不显示“上一题”
        if (curItemPos == 0) {
            tvLandPreviousStep.visibility = View.GONE
        } else {
            tvLandPreviousStep.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Passing this as the payload of an item change notification reruns only setBtnState for
         * that page.
         */
        const val PAYLOAD_BTN = "PAYLOAD_BTN"
    }

    fun setOnScoreVPListener(listener: OnScoreVPListener) {
        mOnScoreVPListener = listener
    }

    fun setIsModifyMode(isModify: Boolean) {
        isModifyMode = isModify
        // Rebinds every page because save visibility on all pages depends on this flag.
        notifyDataSetChanged()
    }

    /**
     * Receives all user actions from every page. Each call is dropped while no listener is set.
     */
    interface OnScoreVPListener {
        /**
         * 答题项目发生改变
         */
        fun onItemDataChanged(itemBean: FormItemBean)
        fun onNextStepClick()
        fun onPreviousStepClick()
        fun onSaveClick()
    }
}
