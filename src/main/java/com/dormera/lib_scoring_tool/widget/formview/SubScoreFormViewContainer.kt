/*
 * Hosts a single form control inside the fl_container frame and chooses which FormView subclass to
 * show from the item's selectedControlType. FormUtil checks split radio items into a multi-group
 * judge view or a plain radio view, and label items into an image view or a text label. Each add
 * method either rebinds the view already held in formView, when it is of the wanted class, or
 * clears the frame and adds a new one. Date, input-text and unknown views are always rebuilt. The
 * chosen view is kept in formView and gets mOnItemDataChanged attached, so data changes go back
 * through that shared listener.
 */
package com.dormera.lib_scoring_tool.widget.formview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.FormUtil

class SubScoreFormViewContainer(context: Context, attrs: AttributeSet? = null) : FormViewContainer(context, attrs) {

    private lateinit var flContainer: FrameLayout
    /**
     * The view currently shown. The add methods compare its class to decide whether to reuse it,
     * so it has to match what flContainer holds.
     */
    private var formView: FormView? = null
    /**
     * Judge title width, either WRAP_CONTENT or a pixel width. It is set by setScoreItem and is
     * passed on only when a JudgeRadioFormView is built or rebound.
     */
    private var mJudgeTitleWidth: Int =
        ViewGroup.LayoutParams.WRAP_CONTENT // ViewGroup.LayoutParams.WRAP_CONTENT 或 width

    init {
        // Inflation has to come before findView so that fl_container exists when it is looked up.
        View.inflate(context, R.layout.view_sub_container_form, this)
        findView()
    }

    fun setScoreItem(itemBean: FormItemBean, judgeTitleWidth: Int) {
        // The width is stored before super.setFormItem runs, so it is already in place for any
        // form view built as a result of that call.
        this.mJudgeTitleWidth = judgeTitleWidth
        super.setFormItem(itemBean)
    }

    /**
     * 查找视图
     */
    private fun findView() {
        flContainer = findViewById(R.id.fl_container)
    }

    /**
     * 根据控件类型添加表单view
     */
    override fun addFormView(itemBean: FormItemBean) {
        // Because of the safe calls, a missing designData or control type yields null, which
        // matches no branch and falls through to the unknown view. For example, "radio" with
        // isMultiGroupJudgeView true gives a JudgeRadio2FormView.
        val selectedControlType = itemBean?.designData?.selectedControlType
        when (selectedControlType) {
            "date-time-picker" -> {
                formView = addDateFormView(itemBean)
            }
            "radio" -> {
                val isMultiGroupJudgeView = FormUtil.isMultiGroupJudgeView(itemBean)
                if (isMultiGroupJudgeView) {
                    formView = addJudgeRadio2FormView(itemBean)
                } else {
                    formView = addRadioFormView(itemBean)
                }
            }
            "checkbox" -> {
                formView = addCheckBoxFormView(itemBean)
            }
            "input-text" -> {
                formView = addInputTextFormView(itemBean)
            }
            "label" -> {
                val imageView = FormUtil.isImageView(itemBean)
                if (!imageView) {
                    formView = addLabelFormView(itemBean)
                } else {
                    formView = addImageFormView(itemBean)
                }
            }
            else -> {
                formView = addUnknownFormView(itemBean)
            }
        }
        // This runs after every branch, including when an existing view was reused, so the current
        // view always carries the container's listener.
        formView?.setOnItemDataChanged(mOnItemDataChanged)
    }

    /**
     * 添加未知类型布局
     */
    private fun addUnknownFormView(itemBean: FormItemBean): FormView {
        // Clearing first keeps at most one child in the frame. Unknown views are never reused:
        // each call builds a new one.
        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val formView = UnknownFormView(context)
        formView.setScoreItemBean(itemBean)
        flContainer.addView(formView, layoutParams)
        return formView
    }

    /**
     * 添加日期选择布局
     */
    private fun addDateFormView(itemBean: FormItemBean): FormView {
        // Date views are never reused either, so any input state in the previous child is
        // discarded along with it.
        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val formView = DateFormView(context)
        formView.setScoreItemBean(itemBean)
        flContainer.addView(formView, layoutParams)
        return formView
    }


    /**
     * 添加输入布局
     */
    private fun addInputTextFormView(itemBean: FormItemBean): FormView {
        // Input-text views are likewise rebuilt on every call rather than rebound.
        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val formView = InputTextFormView(context)
        formView.setScoreItemBean(itemBean)
        flContainer.addView(formView, layoutParams)
        return formView
    }

    /**
     * 添加评委布局
     */
    private fun addJudgeRadioFormView(itemBean: FormItemBean): FormView {
        // Until the local val below shadows it, formView here names the field. If the field is
        // already a JudgeRadioFormView, it gets the new item and the current title width and is
        // returned without touching the frame.
        if (formView != null && formView is JudgeRadioFormView) {
            (formView as JudgeRadioFormView).setScoreItemBean(itemBean)
            (formView as JudgeRadioFormView).setJudgeTitleWidth(mJudgeTitleWidth)
            LogUtils.d("addJudgeRadioFormView formView is exit ")
            return formView!!
        }

        // Otherwise the old child, whatever its type, is dropped and replaced by a new full-width,
        // wrap-height view.
        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val formView = JudgeRadioFormView(context)
        formView.setScoreItemBean(itemBean)
        formView.setJudgeTitleWidth(mJudgeTitleWidth)
        flContainer.addView(formView, layoutParams)
        return formView
    }

    /**
     * 添加多个组多个评委
     */
    private fun addJudgeRadio2FormView(itemBean: FormItemBean): FormView {
        // Reuse path for multi-group judge views: only the item is rebound, and no title width is
        // applied.
        if (formView != null && formView is JudgeRadio2FormView) {
            (formView as JudgeRadio2FormView).setScoreItemBean(itemBean)
            LogUtils.d("addJudgeRadio2FormView formView is exit ")
            return formView!!
        }

        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val formView = JudgeRadio2FormView(context)
        formView.setScoreItemBean(itemBean)
        flContainer.addView(formView, layoutParams)
        return formView
    }

    /**
     * 添加单选按钮布局
     */
    private fun addRadioFormView(itemBean: FormItemBean): FormView {
        // A reused RadioFormView keeps its place in the frame and only receives the new item.
        if (formView != null && formView is RadioFormView) {
            (formView as RadioFormView).setScoreItemBean(itemBean)
            LogUtils.d("addRadioFormView formView is exit ")
            return formView!!
        }
        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val formView = RadioFormView(context)
        formView.setScoreItemBean(itemBean)
        flContainer.addView(formView, layoutParams)
        return formView
    }

    /**
     * 添加复选布局
     */
    private fun addCheckBoxFormView(itemBean: FormItemBean): FormView {
        // Same reuse rule as for radio: the class must match exactly for the existing view to be
        // kept.
        if (formView != null && formView is CheckBoxFormView) {
            (formView as CheckBoxFormView).setScoreItemBean(itemBean)
            LogUtils.d("addCheckBoxFormView formView is exit ")
            return formView!!
        }
        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val checkBoxFormView = CheckBoxFormView(context)
        checkBoxFormView.setScoreItemBean(itemBean)
        flContainer.addView(checkBoxFormView, layoutParams)
        return checkBoxFormView
    }

    /**
     * 添加标签视图布局
     */
    private fun addLabelFormView(itemBean: FormItemBean): FormView {
        // A reused label only gets the new item rebound.
        if (formView != null && formView is LabelFormView) {
            (formView as LabelFormView).setScoreItemBean(itemBean)
            LogUtils.d("addLabelFormView formView is exit ")
            return formView!!
        }
        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val labelFormView = LabelFormView(context)
        labelFormView.setScoreItemBean(itemBean)
        flContainer.addView(labelFormView, layoutParams)
        return labelFormView
    }

    /**
     * 添加图片布局
     */
    private fun addImageFormView(itemBean: FormItemBean): FormView {
        // ImageFormView is checked separately from LabelFormView, so switching a label item
        // between text and image always rebuilds the view.
        if (formView != null && formView is ImageFormView) {
            (formView as ImageFormView).setScoreItemBean(itemBean)
            LogUtils.d("ImageFormView formView is exit ")
            return formView!!
        }
        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val labelFormView = ImageFormView(context)
        labelFormView.setScoreItemBean(itemBean)

        flContainer.addView(labelFormView, layoutParams)
        return labelFormView
    }
}
