/*
 * Hosts one form item view inside a FrameLayout and chooses its type from the item's selected
 * control type: label, group box, radio, dynamic option, or a common view for anything else. Each
 * addFormView call either rebinds the current child when it already has the needed type, or clears
 * the frame and creates a new one, so a reused container swaps views only when the type changes.
 * After binding it sets the level background from the identifier and attaches the
 * mOnItemDataChanged listener. The editable flag and dynamic option listener are read only while
 * addFormView runs, so set them first.
 */
package com.dormera.lib_form_collect.collect.widget.formview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_form_collect.R
import com.dormera.lib_form_collect.model.form_item.MultiGroupFormItemBean
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.widget.formview.FormView
import com.dormera.lib_scoring_tool.widget.formview.FormViewContainer

class CommonCollectFormViewContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FormViewContainer(context, attrs) {

    /**
     * Holds a single child form view; every creating path clears it before adding, so two views
     * never stack.
     */
    private lateinit var flContainer: FrameLayout
    private lateinit var viewStartSpace: View
    private lateinit var viewLevelBg: View
    /**
     * The child now shown, kept across addFormView calls so a reused container can rebind a new
     * item instead of building another view.
     */
    private var formView: FormView? = null
    private var mOnDynamicOptionListener: FCDynamicOptionFormView.OnDynamicOptionListener? = null
    /**
     * Defaults to true and is applied only to radio and dynamic option views, when they are
     * created or rebound.
     */
    private var mIsEditable: Boolean = true

    /**
     * findView must follow inflate because the lateinit views are looked up in the inflated
     * layout; reading them earlier throws UninitializedPropertyAccessException.
     */
    init {
        inflate(context, R.layout.fc_view_container_form, this)
        findView()
    }

    private fun findView() {
        flContainer = findViewById(R.id.fl_container)
        viewStartSpace = findViewById(R.id.view_start_space)
        viewLevelBg = findViewById(R.id.view_level_bg)
    }

    override fun addFormView(itemBean: com.dormera.lib_scoring_tool.model.FormItemBean) {
        // A null designData or control type falls to else, as does any unlisted type, and both get
        // the common item view; a "radio" whose identifier contains "fchr" gets the horizontal
        // layout.
        when(itemBean.designData?.selectedControlType){
            "label"->{
                formView = addLabelFormView(itemBean)
            }
            "group-box"-> {
                // Goes to the custom div view only when the bean is a MultiGroupFormItemBean and
                // CollectFormUtil allows dynamic adding; every other group box gets the plain
                // group view.
                if (itemBean is MultiGroupFormItemBean && CollectFormUtil.isAllowDynamicAdd(itemBean)) {
                    formView = addCustomDivFormView(itemBean)
                }else {
                    formView = addGroupItemFormView(itemBean)
                }
            }
            "radio"->{
                if (itemBean.designData?.identifier?.contains("fchr") == true) {
                    formView = addHorizontalRadioFormView(itemBean)
                } else {
                    formView = addCommonItemFormView(itemBean)
                }
            }
            "custom_dynamic_option"->{
                formView = addDynamicOptionFormView(itemBean)
            }
            else -> {
                formView = addCommonItemFormView(itemBean)
            }
        }

        //通用层级样式
        setLevelBg(itemBean)

        //列表中监听
        formView?.setOnItemDataChanged(mOnItemDataChanged)
    }

    private fun addLabelFormView(itemBean: com.dormera.lib_scoring_tool.model.FormItemBean): FormView {
        // If the shown child is already a label view, rebinding the bean is enough and the view
        // tree stays as it is; any other type falls through and is replaced.
        if (formView != null && formView is FCLabelFormView) {
            (formView as FCLabelFormView).setScoreItemBean(itemBean)
            LogUtils.d("addLabelFormView formView is exit ")
            return formView!!
        }

        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        val fCommonItemFormView = FCLabelFormView(context)
        fCommonItemFormView.setScoreItemBean(itemBean)
        flContainer.addView(fCommonItemFormView, layoutParams)
        return fCommonItemFormView
    }

    private fun setLevelBg(itemBean: com.dormera.lib_scoring_tool.model.FormItemBean) {
        // Checked on every bind, and both views are hidden with GONE when the identifier is
        // missing or lacks "fclb", so a reused container never keeps the previous item's level
        // styling.
        if (itemBean.designData?.identifier?.contains("fclb") == true) {
            viewStartSpace.visibility = View.VISIBLE
            viewLevelBg.visibility = View.VISIBLE
        } else {
            viewStartSpace.visibility = View.GONE
            viewLevelBg.visibility = View.GONE
        }
    }

    private fun addCommonItemFormView(itemBean: com.dormera.lib_scoring_tool.model.FormItemBean): FormView {
        if (formView != null && formView is FCCommonItemFormView) {
            (formView as FCCommonItemFormView).setScoreItemBean(itemBean)
            LogUtils.d("addCommonItemFormView formView is exit ")
            return formView!!
        }

        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        val fCommonItemFormView = FCCommonItemFormView(context)
        fCommonItemFormView.setScoreItemBean(itemBean)
        flContainer.addView(fCommonItemFormView, layoutParams)
        return fCommonItemFormView
    }

    private fun addGroupItemFormView(itemBean: com.dormera.lib_scoring_tool.model.FormItemBean): FormView {
        if (formView != null && formView is FCGroupItemFormView) {
            (formView as FCGroupItemFormView).setScoreItemBean(itemBean)
            LogUtils.d("addGroupItemFormView formView is exit ")
            return formView!!
        }

        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        val fGroupItemFormView = FCGroupItemFormView(context)
        fGroupItemFormView.setScoreItemBean(itemBean)
        flContainer.addView(fGroupItemFormView, layoutParams)
        return fGroupItemFormView
    }

    private fun addHorizontalRadioFormView(itemBean: com.dormera.lib_scoring_tool.model.FormItemBean): FormView {
        // On reuse the editable flag is applied again, so a setEditable call between binds still
        // takes effect.
        if (formView != null && formView is FCHorizontalRadioFormView) {
            (formView as FCHorizontalRadioFormView).setScoreItemBean(itemBean)
            (formView as FCHorizontalRadioFormView).setEditable(mIsEditable)
            LogUtils.d("addHorizontalRadioFormView formView is exit ")
            return formView!!
        }

        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        val item = FCHorizontalRadioFormView(context)
        item.setEditable(mIsEditable)
        item.setScoreItemBean(itemBean)
        flContainer.addView(item, layoutParams)
        return item
    }

    private fun addDynamicOptionFormView(itemBean: com.dormera.lib_scoring_tool.model.FormItemBean): FormView {
        // On reuse only the bean and editable flag are refreshed; the option listener stays the
        // one given when this view was created.
        if (formView != null && formView is FCDynamicOptionFormView) {
            (formView as FCDynamicOptionFormView).setScoreItemBean(itemBean)
            (formView as FCDynamicOptionFormView).setEditable(mIsEditable)
            LogUtils.d("addDynamicOptionFormView formView is exit ")
            return formView!!
        }

        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        val item = FCDynamicOptionFormView(context)
        item.setEditable(mIsEditable)
        item.setScoreItemBean(itemBean)
        item.setOnDynamicOptionListener(mOnDynamicOptionListener)
        flContainer.addView(item, layoutParams)
        return item
    }

    private fun addCustomDivFormView(itemBean: com.dormera.lib_scoring_tool.model.FormItemBean): FormView {
        // Follows the same reuse-or-replace steps as the others, and no editable flag is passed to
        // this view.
        if (formView != null && formView is FCCustomDivFormView) {
            (formView as FCCustomDivFormView).setScoreItemBean(itemBean)
            LogUtils.d("addDynamicOptionFormView formView is exit ")
            return formView!!
        }

        flContainer.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        val item = FCCustomDivFormView(context)
        item.setScoreItemBean(itemBean)
        flContainer.addView(item, layoutParams)
        return item
    }

    /**
     * Only stores the flag; the shown view is unchanged until the next addFormView.
     */
    fun setEditable(editable: Boolean) {
        mIsEditable = editable
    }

    /**
     * Reaches only dynamic option views created afterwards, because the listener is passed on at
     * creation alone.
     */
    fun setOnDynamicOptionListener(onDynamicOptionListener: FCDynamicOptionFormView.OnDynamicOptionListener?) {
        mOnDynamicOptionListener = onDynamicOptionListener
    }
}
