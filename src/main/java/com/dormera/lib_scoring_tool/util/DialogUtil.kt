/*
 * Shows custom views inside Material alert dialogs: a patient confirmation that back or an outside
 * tap cannot close, and two tip dialogs that they can. Each method builds the view, creates the
 * dialog, wires the view's button to dismiss it and then run the optional caller callback, and
 * calls show last.
 */
package com.dormera.lib_scoring_tool.util

import android.app.Activity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dormera.lib_scoring_tool.model.STPatientData
import com.dormera.lib_scoring_tool.widget.CommonTip2View
import com.dormera.lib_scoring_tool.widget.CommonTipView
import com.dormera.lib_scoring_tool.widget.ConfirmPatientInfoView

object DialogUtil {


    fun showConfirmPatientDialog(
        context: Activity,
        patient: STPatientData,
        onReselectClickListener: () -> Unit
    ) {
        val confirmPatientInfoView: ConfirmPatientInfoView = ConfirmPatientInfoView(context)
        confirmPatientInfoView.setPatient(patient)
        // Not cancelable, so the dialog closes only through one of the view's two buttons.
        val newDialog = MaterialAlertDialogBuilder(context)
            .setView(confirmPatientInfoView)
            .setCancelable(false)
            .create()

        //确认信息按钮点击回调
        confirmPatientInfoView.setOnConfirmClickListener {
            // Confirming only closes the dialog; the caller is not notified.
            newDialog.dismiss()
        }
        confirmPatientInfoView.setOnReselectPatientClickListener {
            // Dismissing first means the caller's reselect action runs once this dialog is already
            // closing.
            newDialog.dismiss()
            onReselectClickListener.invoke()
        }
        try {
            newDialog.show()
        } catch (e: Exception) {
        }

    }


    fun showCommonTipDialog(
        context: Activity,
        content: String,
        onPositiveClick: (() -> Unit)? = null,
        positiveButtonText: String = "知道了"
    ) {
        val tipView: CommonTipView = CommonTipView(context)
        tipView.setContent(content)
        tipView.setTitle("提示")
        tipView.setBtnText(positiveButtonText)
        // Cancelable, so closing by back or an outside tap skips onPositiveClick.
        val newDialog = MaterialAlertDialogBuilder(context)
            .setView(tipView)
            .setCancelable(true)
            .create()

        tipView.setKnownClickListener {
            newDialog.dismiss()
            onPositiveClick?.invoke()
        }
        try {
            newDialog.show()
        } catch (e: Exception) {
        }

    }


    fun showCommonTip2Dialog(
        context: Activity,
        content: String,
        onPositiveClick: (() -> Unit)? = null,
        positiveButtonText: String = "知道了"
    ) {
        // Same flow as showCommonTipDialog, except that no title is set on the view.
        val tipView: CommonTip2View = CommonTip2View(context)
        tipView.setContent(content)
        tipView.setBtnText(positiveButtonText)
        val newDialog = MaterialAlertDialogBuilder(context)
            .setView(tipView)
            .setCancelable(true)
            .create()

        tipView.setKnownClickListener {
            newDialog.dismiss()
            onPositiveClick?.invoke()
        }
        try {
            newDialog.show()
        } catch (e: Exception) {
        }

    }

}
