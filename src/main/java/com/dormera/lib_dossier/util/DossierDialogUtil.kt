/*
 * Builds and shows the module's modal dialogs: each method creates, inflates or receives a content
 * view, wraps it in an AlertDialog or a plain Dialog themed from the form-collect library's
 * styles, wires its buttons and shows it. Click handlers capture the dialog built just before
 * them, so they can dismiss it and forward to the caller's optional callbacks. Confirm-style
 * callbacks receive the dialog instead of having it dismissed, leaving closing to the caller. Most
 * methods also resize and position the window before showing. Two methods return the shown Dialog
 * so callers can close it later; the object keeps no state between calls.
 */
package com.dormera.lib_dossier.util

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.adapter.DossierExamineErrorListAdapter
import com.dormera.lib_dossier.widget.DossierBottomDatePickerView
import com.dormera.lib_dossier.widget.DossierCommonMessageView
import com.dormera.lib_dossier.widget.DossierDatePickerView

object DossierDialogUtil {

    /**
     * 提示弹窗
     */
    fun showCommonMessageDialog(
        context: Context,
        message: String,
        onConfirm: ((Dialog) -> Unit)?,
        onCancel: (() -> Unit)? = null,
        cancelable: Boolean = true,
        leftTitle: String? = "",
        rightTitle: String? = "",
    ) {
        val view = DossierCommonMessageView(context)
        view.setMessage(message)
        // Titles default to an empty string, and null is treated the same, so the view keeps its
        // own button labels unless a non-empty title is passed.
        if (!leftTitle.isNullOrEmpty()) view.setLeftCancelTitle(leftTitle)
        if (!rightTitle.isNullOrEmpty()) view.setRightCancelTitle(rightTitle)
        val builder = AlertDialog.Builder(view.context, com.dormera.lib_form_collect.R.style.fc_dialog_show_soft_input)
        builder.setView(view)
        builder.setCancelable(cancelable)
        val dialog = builder.create()

        // The handlers are assigned after create() because they capture dialog; confirm hands the
        // dialog to onConfirm without dismissing it, while cancel always dismisses before calling
        // onCancel.
        view.mOnConfirm = {
            onConfirm?.invoke(dialog)
        }
        view.mOnCancel = {
            dialog.dismiss()
            onCancel?.invoke()
        }
        dialog.show()
    }

    /**
     * 病例类型箭筒
     */
    fun showReportCaseTypeDialog(
        context: Context,
        onBaseLine: (() -> Unit)?,
        onFollow: (() -> Unit)? = null,
        cancelable: Boolean = true,
    ) {
        val view =
            LinearLayout.inflate(context, R.layout.do_view_report_case_type, null)
        val tvBaseline = view.findViewById<TextView>(R.id.tv_baseline)
        val tvFollow = view.findViewById<TextView>(R.id.tv_follow)
        val doClose = view.findViewById<ImageView>(R.id.do_close)
        val builder =
            AlertDialog.Builder(view.context, com.dormera.lib_form_collect.R.style.fc_dialog_show_soft_input)
        builder.setView(view)
        builder.setCancelable(cancelable)
        val dialog = builder.create()
        // Both choices dismiss first and then run their callback; the close icon only dismisses
        // and notifies no one.
        tvBaseline.setOnClickListener {
            dialog.dismiss()
            onBaseLine?.invoke()
        }
        tvFollow.setOnClickListener {
            dialog.dismiss()
            onFollow?.invoke()
        }
        doClose.setOnClickListener {
            dialog.dismiss()
        }
        // A transparent window background and zero decor padding leave the inflated layout's own
        // background as the visible card. The height is WRAP_CONTENT (-2), the width a fixed
        // dimension resource, and the gravity centered. The attributes are assigned back so the
        // window applies the edits, and this happens before show().
        val window = dialog.window
        window?.setBackgroundDrawableResource(com.dormera.lib_form_collect.R.color.st_Transparent)
        window?.decorView?.setPadding(0,0,0,0)
        val lp = window?.attributes
        if (lp != null) {
            lp.height = -2
            lp.width = context.resources.getDimensionPixelSize(R.dimen.jh_dp_228)
            lp.gravity = Gravity.CENTER
            window?.attributes = lp
        }
        dialog.show()
    }


    /**
     * 病例认证箭筒
     */
    fun showReportAuthenticationDialog(
        context: Context,
        onConfirm: ((Dialog) -> Unit)?,
        onCancel: (() -> Unit)? = null,
        cancelable: Boolean = true,
    ) {
        val view =
            LinearLayout.inflate(context, R.layout.do_view_report_authent, null)
        val doClose = view.findViewById<ImageView>(R.id.do_close)
        val tvConfirm = view.findViewById<TextView>(R.id.tv_confirm)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val builder =
            AlertDialog.Builder(view.context, com.dormera.lib_form_collect.R.style.fc_dialog_show_soft_input)
        builder.setView(view)
        builder.setCancelable(cancelable)
        val dialog = builder.create()

        doClose.setOnClickListener {
            dialog.dismiss()
        }
        // Confirm does not dismiss; the dialog is passed to onConfirm, which decides when to close
        // it.
        tvConfirm.setOnClickListener {
            onConfirm?.invoke(dialog)
        }

        // Unlike confirm, cancel dismisses and then calls onCancel, while the close icon above
        // dismisses without any callback.
        tvCancel.setOnClickListener {
            dialog.dismiss()
            onCancel?.invoke()
        }
        val window = dialog.window
        window?.setBackgroundDrawableResource(com.dormera.lib_form_collect.R.color.st_Transparent)
        window?.decorView?.setPadding(0,0,0,0)
        val lp = window?.attributes
        if (lp != null) {
            lp.height = -2
            lp.width = context.resources.getDimensionPixelSize(R.dimen.jh_dp_320)
            lp.gravity = Gravity.CENTER
            window?.attributes = lp
        }
        dialog.show()
    }

    /**
     * 病例上报结果箭筒
     */
    fun showReportEndDialog(
        context: Context,
        info:String,
        onCancel: (() -> Unit)? = null,
        cancelable: Boolean = true,
    ) {
        val view =
            LinearLayout.inflate(context, R.layout.do_view_report_end, null)
        val doClose = view.findViewById<ImageView>(R.id.do_close)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val doReportSuccess = view.findViewById<TextView>(R.id.do_report_success)
        val doReportError = view.findViewById<TextView>(R.id.do_report_error)
        // info is expected as two comma-separated counts: "12,3" gives the success text + "12" +
        // "条" and the error text + "3" + "条". An empty info keeps the layout's own texts. A
        // non-empty info without a comma has no index 1 after split, so the second line throws.
        if (info.isNotEmpty()){
            doReportSuccess.text = context.getString(R.string.do_report_end_success)+info.split(",")[0]+"条"
            doReportError.text = context.getString(R.string.do_report_end_error)+info.split(",")[1]+"条"
        }
        val builder =
            AlertDialog.Builder(view.context, com.dormera.lib_form_collect.R.style.fc_dialog_show_soft_input)
        builder.setView(view)
        builder.setCancelable(cancelable)
        val dialog = builder.create()
        doClose.setOnClickListener {
            dialog.dismiss()
        }
        tvCancel.setOnClickListener {
            dialog.dismiss()
            onCancel?.invoke()
        }
        val window = dialog.window
        window?.setBackgroundDrawableResource(com.dormera.lib_form_collect.R.color.st_Transparent)
        window?.decorView?.setPadding(0,0,0,0)
        val lp = window?.attributes
        if (lp != null) {
            lp.height = -2
            lp.width = context.resources.getDimensionPixelSize(R.dimen.jh_dp_320)
            lp.gravity = Gravity.CENTER
            window?.attributes = lp
        }
        dialog.show()
    }


    /**
     * 填报助手结果箭筒
     */
    fun showTbxtsEndDialog(
        context: Context,
        onCancel: (() -> Unit)? = null,
        cancelable: Boolean = true,
    ): Dialog {
        val view =
            LinearLayout.inflate(context, R.layout.do_view_entity_tb, null)
        val tvInfo = view.findViewById<TextView>(R.id.tv_info)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val builder =
            AlertDialog.Builder(view.context, com.dormera.lib_form_collect.R.style.fc_dialog_show_soft_input)
        builder.setView(view)
        builder.setCancelable(cancelable)
        // The text is built in three pieces with a color span over each. The flag is
        // EXCLUSIVE_INCLUSIVE, so every append also extends earlier spans that end at the current
        // length. Each piece therefore relies on the span set right after its append, which is
        // attached later, to give its color.
        val spannable = SpannableStringBuilder("数据填报小助手已经帮您填完部分数据啦，已节省您")
        spannable.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.do_text_black)), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spannable.append("80%")
        // The first piece is 23 characters, so after appending "80%" the length is 26 and this
        // primary-color span covers offsets 23 to 26.
        spannable.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.do_color_primary)), 23, spannable.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spannable.append("的时间。")
        // After "的时间。" the length is 30, so length-4 = 26 and this black span covers exactly the
        // appended 4 characters.
        spannable.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.do_text_black)), spannable.length-4, spannable.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        tvInfo.text = spannable
        val dialog = builder.create()
        tvCancel.setOnClickListener {
            dialog.dismiss()
            onCancel?.invoke()
        }
        val window = dialog.window
        window?.setBackgroundDrawableResource(com.dormera.lib_form_collect.R.color.st_Transparent)
        // Unlike the centered dialogs, this one sits at the top of the screen, pushed down by a
        // top decor padding from a dimension resource, with a different fixed width.
        window?.decorView?.setPadding(0,context.resources.getDimensionPixelSize(R.dimen.jh_dp_65),0,0)
        val lp = window?.attributes
        if (lp != null) {
            lp.height = -2
            lp.width = context.resources.getDimensionPixelSize(R.dimen.jh_dp_300)
            lp.gravity = Gravity.TOP
            window?.attributes = lp
        }
        dialog.show()
        // The dialog is returned so the caller can dismiss it without the user pressing cancel.
        return dialog
    }


    /**
     * 审核结果箭筒
     * isReport = true 时显示审核标题
     */
    fun showExamineDialog(
        context: Context,
        isSucessOrError: Boolean,
        isReport:Boolean = false,
        errorMsg:List<String>? = null,
        cancelable: Boolean = true,
    ): Dialog {
        val view =
            LinearLayout.inflate(context, R.layout.do_view_examine, null)
        val doClose = view.findViewById<ImageView>(R.id.do_close)
        val img = view.findViewById<ImageView>(R.id.img)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val doReportAuthInfo = view.findViewById<TextView>(R.id.do_report_auth_info)
        val examineTitle = view.findViewById<TextView>(R.id.examine_title)
        val errorLayout = view.findViewById<ConstraintLayout>(R.id.examine_error_layout)
        val errorTitle = view.findViewById<TextView>(R.id.error_title)
        val errorMsgRecy = view.findViewById<RecyclerView>(R.id.error_msg_recy)
        val errorMsgView = view.findViewById<TextView>(R.id.mError_msg)
        // isReport decides whether the title and the error list can appear at all. With isReport
        // false, both are hidden whatever the result.
        if (isReport){
            examineTitle.visibility = View.VISIBLE
            if (isSucessOrError){
                examineTitle.text = context.getString(R.string.do_examine_success_title)
                errorLayout.visibility = View.GONE
            }else{
                examineTitle.text = context.getString(R.string.do_examine_error_title)
                errorTitle.paint.isFakeBoldText = true
                // The error list is filled only on failure with at least one message. With an
                // empty or null list, the layout's visibility is left as the XML defines it.
                if (!errorMsg.isNullOrEmpty()){
                    errorLayout.visibility = View.VISIBLE
                    errorMsgRecy.layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
                    val adapter = DossierExamineErrorListAdapter()
                    errorMsgRecy.adapter = adapter
                    // A copy of the list is handed to the adapter as a mutable list, so the
                    // caller's list is not passed in directly.
                    adapter.setNewInstance(errorMsg.toMutableList())
                }
            }
        }else{
            examineTitle.visibility = View.GONE
            errorLayout.visibility = View.GONE
        }

        // The icon and the result text follow isSucessOrError alone, independent of isReport.
        if (isSucessOrError){
            doReportAuthInfo.text = context.getString(R.string.do_examine_success)
            img.setImageDrawable(context.resources.getDrawable(R.mipmap.do_icon_examine_success))
        }else{
            doReportAuthInfo.text = context.getString(R.string.do_examine_error)
            img.setImageDrawable(context.resources.getDrawable(R.mipmap.do_icon_examine_error))
        }

        val builder =
            AlertDialog.Builder(view.context, com.dormera.lib_form_collect.R.style.fc_dialog_show_soft_input)
        builder.setView(view)
        builder.setCancelable(cancelable)
        // Both the close icon and the cancel text only dismiss; this method takes no callbacks,
        // and callers react through the returned dialog.
        val dialog = builder.create()
        doClose.setOnClickListener {
            dialog.dismiss()
        }
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        val window = dialog.window
        window?.setBackgroundDrawableResource(com.dormera.lib_form_collect.R.color.st_Transparent)
        window?.decorView?.setPadding(0,0,0,0)
        val lp = window?.attributes
        if (lp != null) {
            lp.height = -2
            lp.width = context.resources.getDimensionPixelSize(R.dimen.jh_dp_320)
            lp.gravity = Gravity.CENTER
            window?.attributes = lp
        }
        dialog.show()
        return dialog
    }


    /** 日期弹窗1 */
    fun showDatePickerDialog(
        view: DossierDatePickerView,
    ) {
        val builder =
            AlertDialog.Builder(view.context, com.dormera.lib_form_collect.R.style.fc_dialog_show_soft_input)
        builder.setView(view)
        val dialog = builder.create()
        // The picker view's completion callback closes the dialog. No cancelable flag or window
        // sizing is applied here, so the builder defaults and the style decide those.
        view.setOnComplete {
            dialog.dismiss()
        }

        dialog.show()
    }
    /*** 底部滑动弹窗日期选择 */
    fun showBottomDialog(
        view:DossierBottomDatePickerView
    ) {
        // A plain Dialog with an action-sheet style is used instead of AlertDialog, and the view
        // becomes the whole content view.
        val dialog = Dialog(view.context,com.dormera.lib_form_collect.R.style.FCActionSheetDialogStyle)
        dialog.setContentView(view)

        view.setOnComplete {
            dialog.dismiss()
        }

        val window = dialog.window
        window?.decorView?.setPadding(0,0,0,0)
        val lp = window?.attributes
        // show() is called only inside this null check, so without window attributes the dialog is
        // never displayed.
        if (lp != null) {
            lp.height = -2
            // A width of -1 is MATCH_PARENT: the sheet spans the full width and is anchored to the
            // bottom, with height WRAP_CONTENT (-2).
            lp.width = -1
            lp.gravity = Gravity.BOTTOM
            window?.attributes = lp
            dialog.show()
        }
    }


    /** 选择拍照弹窗 */
    fun showBottomPhotoCameraDialog(
        context: Context,
        onCameraClick: (() -> Unit)?,
        onPhotoClick: (() -> Unit)? = null,
        cancelable: Boolean = true,
    ) {
        val view =
            LinearLayout.inflate(context, R.layout.do_view_file_photo_camera, null)
        // The cancel text only dismisses and has no callback.
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancal)
        val tvCamera = view.findViewById<TextView>(R.id.tv_camera)
        val tvPhoto = view.findViewById<TextView>(R.id.tv_photo)
        val builder =
            AlertDialog.Builder(view.context, com.dormera.lib_form_collect.R.style.fc_dialog_show_soft_input)
        builder.setView(view)
        builder.setCancelable(cancelable)
        val dialog = builder.create()
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        // Here the callback runs before dismiss, the opposite order from the other dialogs, so the
        // callback starts while the dialog is still showing.
        tvCamera.setOnClickListener {
            onCameraClick?.invoke()
            dialog.dismiss()
        }
        tvPhoto.setOnClickListener {
            onPhotoClick?.invoke()
            dialog.dismiss()
        }

        val window = dialog.window
        window?.setBackgroundDrawableResource(com.dormera.lib_form_collect.R.color.st_Transparent)
        window?.decorView?.setPadding(0,0,0,0)
        val lp = window?.attributes
        if (lp != null) {
            lp.height = -2
            lp.width = -1
            // Like the date sheet, this spans the full width at the bottom, but it keeps a
            // transparent window background so the layout's own background shows.
            lp.gravity = Gravity.BOTTOM
            window?.attributes = lp
        }
        dialog.show()
    }

}
