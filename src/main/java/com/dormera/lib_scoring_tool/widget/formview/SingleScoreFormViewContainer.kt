/*
 * Shows a single scoring form item inside one frame, picking the view type from the item's
 * designData.selectedControlType and filling in the prompt and question-type captions for that
 * type. addFormView is the only entry point: it routes each control type to a private add method,
 * stores the result in formView, and then attaches the inherited mOnItemDataChanged listener to
 * it. Radio, checkbox, multi-group and label views are reused when formView already holds a view
 * of the same class. Every other path clears the frame and builds a new view, so the frame holds
 * one form view at a time.
 */
package com.dormera.lib_scoring_tool.widget.formview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.model.FormItemBean

class SingleScoreFormViewContainer(context: Context, attrs: AttributeSet? = null) :
    FormViewContainer(context, attrs) {

    /**
     * Host frame for the current form view; lateinit is safe here only because init assigns it
     * before addFormView can be called.
     */
    private lateinit var flContainer: FrameLayout
    /**
     * Currently displayed form view, null until the first addFormView call; the reuse checks in
     * the add methods read it before it is overwritten.
     */
    private var formView: FormView? = null

    private var textViewTypeTip: TextView? = null
    private var textViewType: TextView? = null

    /**
     * Inflation must happen before findView, since findViewById only finds children once the
     * layout has been added to this container.
     */
    init {
        View.inflate(context, R.layout.view_container_form, this)
        findView()
    }

    private fun findView() {
        flContainer = findViewById(R.id.fl_container)
        textViewTypeTip = findViewById(R.id.ss_score_type_text)
        textViewType = findViewById(R.id.tv_score_type)
    }

    /**
     * Example: two "radio" items in a row keep one RadioFormView and only rebind its data, while a
     * "radio" followed by "input-text" removes the radio view and adds a new text view.
     */
    override fun addFormView(itemBean: FormItemBean) {
        val selectedControlType = itemBean?.designData?.selectedControlType

        if (selectedControlType != null) {
            when (selectedControlType) {
                "radio" -> {  //单选题
                    textViewTypeTip?.text = "请选择答案"
                    textViewType?.text = "单选题"
                    formView = addRadioFormView(itemBean)
                }
                //显示label 评分项
                "label" -> {
                    // Label items leave both captions as they were, so they keep whatever text the
                    // previous item set.
                    formView = addLabelFormView(itemBean)
                }
                "checkbox" -> {
                    //多选题
                    textViewTypeTip?.text = "请选择答案"
                    textViewType?.text = "多选题"
                    formView = addCheckBoxFormView(itemBean)
                }
                //多组模式
                "group-box" -> {  //特殊处理 分为多组
                    val identifier = itemBean.designData?.identifier
                    // A group-box becomes a multi-group view only when its identifier contains
                    // "ssmulti"; any other or null identifier falls back to the unknown view.
                    if (identifier != null && identifier.contains("ssmulti")) {
                        formView = addMultiGroupFormView(itemBean)
                    } else {
                        formView = addUnknownFormView(itemBean)
                    }
                }
                "date-time-picker" -> {  //填空题
                    textViewTypeTip?.text = "请选择时间"
                    textViewType?.text = "填空题"
                    formView = addDateFormView(itemBean)
                }
                "input-text" -> {  //填空题
                    textViewTypeTip?.text = "请填写答案"
                    textViewType?.text = "填空题"

                    formView = addInputTextFormView(itemBean)
                }
                else -> {
                    formView = addUnknownFormView(itemBean)
                }
            }
        } else {
            // A missing designData or control type is shown with the unknown view rather than
            // skipped.
            formView = addUnknownFormView(itemBean)
        }
        // Runs on every call, including when a view is reused, so the listener is always the
        // container's current one.
        formView?.setOnItemDataChanged(mOnItemDataChanged)
    }


    /**
     * Unknown, date and input-text views are never reused: each call clears the frame and builds a
     * fresh view, which drops any state held by the old one.
     */
    private fun addUnknownFormView(itemBean: FormItemBean): FormView {
        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val formInputText = UnknownFormView(context, null)
        formInputText.setScoreItemBean(itemBean)
        flContainer.addView(formInputText, layoutParams)
        return formInputText
    }

    private fun addDateFormView(itemBean: FormItemBean): FormView {
        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val dateFormView = DateFormView(context, null)
        dateFormView.setScoreItemBean(itemBean)
        flContainer.addView(dateFormView, layoutParams)
        return dateFormView
    }

    private fun addInputTextFormView(itemBean: FormItemBean): FormView {
        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val formInputText = InputTextFormView(context, null)
        formInputText.setScoreItemBean(itemBean)
        flContainer.addView(formInputText, layoutParams)
        return formInputText
    }

    private fun addRadioFormView(itemBean: FormItemBean): FormView {
        // Reuse path: when the shown view is already a RadioFormView, it is rebound to the new
        // item and kept in place instead of being rebuilt.
        val formRadio = formView
        //对象存在
        if (formRadio != null && formRadio is RadioFormView) {
            formRadio.setScoreItemBean(itemBean)
            LogUtils.d("addRadioFormView formView is exit ")
            return formView!!
        }

        // Reached when the current view is null or of another class; clearing first keeps the
        // frame at a single child.
        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val radioFormView = RadioFormView(context, null)
        radioFormView.setScoreItemBean(itemBean)
        flContainer.addView(radioFormView, layoutParams)
        return radioFormView
    }

    private fun addCheckBoxFormView(itemBean: FormItemBean): FormView {
        // Same reuse rule as the radio case, checked against CheckBoxFormView.
        val checkBoxView = formView

        //对象存在
        if (checkBoxView != null && checkBoxView is CheckBoxFormView) {
            checkBoxView.setScoreItemBean(itemBean)
            LogUtils.d("addCheckBoxFormView formView is exit ")
            return formView!!
        }

        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val checkBoxFormView = CheckBoxFormView(context, null)
        checkBoxFormView.setScoreItemBean(itemBean)
        flContainer.addView(checkBoxFormView, layoutParams)
        return checkBoxFormView
    }

    private fun addMultiGroupFormView(itemBean: FormItemBean): FormView {
        // Multi-group views are reused in the same way, so switching between two "ssmulti"
        // group-box items keeps one view.
        val multiGroupFormView = formView
        //对象存在
        if (multiGroupFormView != null && multiGroupFormView is MultiGroupFormView) {
            multiGroupFormView.setScoreItemBean(itemBean)
            LogUtils.d("addMultiGroupFormView formView is exit ")
            return formView!!
        }

        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val multiGroupFormView1 = MultiGroupFormView(context, null)
        multiGroupFormView1.setScoreItemBean(itemBean)
        flContainer.addView(multiGroupFormView1, layoutParams)
        return multiGroupFormView1
    }

    private fun addLabelFormView(itemBean: FormItemBean): FormView {
        // Label views follow the same reuse rule; a label after a different control type replaces
        // that view.
        val labelGroupFormView = formView
        //对象存在
        if (labelGroupFormView != null && labelGroupFormView is LabelFormView) {
            labelGroupFormView.setScoreItemBean(itemBean)
            LogUtils.d("addLabelFormView formView is exit ")
            return formView!!
        }

        // Width matches the frame and height wraps the content, the same layout every add method
        // uses.
        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val labelFormView = LabelFormView(context, null)
        labelFormView.setScoreItemBean(itemBean)
        flContainer.addView(labelFormView, layoutParams)
        return labelFormView
    }
}
