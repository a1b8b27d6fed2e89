/*
 * Hosts a BaseFormSubView either as a centred AlertDialog or as a full-width dialog pinned to the
 * bottom of the screen. In both cases the view's completion callback dismisses the dialog.
 */
package com.dormera.lib_form_collect.util

import android.app.AlertDialog
import android.app.Dialog
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import com.dormera.lib_form_collect.R
import com.dormera.lib_form_collect.collect.widget.formview.subview.BaseFormSubView
import com.dormera.lib_form_collect.collect.widget.formview.subview.FCCommonEditView

/**
 * 弹窗工具
 */
object FCDialogUtil {

    fun showFormSubViewDialog(view: BaseFormSubView) {
        AlertDialog.Builder(
            view.context,
            R.style.fc_dialog_show_soft_input
        ).apply {
            setView(view)
        }.create().apply {
            // The completion callback closes this dialog, so the sub view needs no reference to
            // it.
            view.setOnComplete {
                dismiss()
            }
            show()

            // Focus is requested after show(), once the edit field is attached to a visible
            // window.
            if (view is FCCommonEditView) { // 软键盘获取焦点
                view.requestETFocus()
            }
        }
    }

    fun showFormSubViewBottomDialog(view: BaseFormSubView) {
        val dialog = Dialog(view.context, R.style.FCActionSheetDialogStyle) // 创建Dialog并设置样式主题
        dialog.setContentView(view)
        view.setOnComplete {
            dialog.dismiss()
        }
        val window: Window? = dialog.window
        if (window != null) {
            // Clearing the decor padding lets the MATCH_PARENT width reach both screen edges.
            window.decorView.setPadding(0, 0, 0, 0)
            val lp: WindowManager.LayoutParams? = window.attributes
            if (lp != null) {
                lp.height =
                    WindowManager.LayoutParams.WRAP_CONTENT
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.gravity = Gravity.BOTTOM
                window.attributes = lp
                // show() sits inside both null checks, so the dialog is never shown without a
                // window and its attributes.
                dialog.show()
            }
        }

    }

}
