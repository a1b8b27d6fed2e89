/*
 * Base activity that sets layoutId() as content, hides the action bar, then calls initActivity.
 * review repeats those steps with null saved state to rebuild the screen. One loading dialog is
 * kept in loadingDialog2. showLoading creates it on first use and shows it only when it is not
 * already showing. dismissLoading dismisses it and drops it, so the next call builds a new one.
 */
package com.dormera.lib_scoring_tool.base

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.LogUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.widget.LoadingView

abstract class BaseNoBindingActivity : AppCompatActivity() {

    abstract fun layoutId(): Int

    abstract fun initActivity(savedInstanceState: Bundle?)

    var loadingDialog2: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        supportActionBar?.hide()
        initActivity(savedInstanceState)
    }

    protected fun review() {
        setContentView(layoutId())
        supportActionBar?.hide()
        initActivity(null)
    }


    /**
     * 显示Loading
     */
    fun showLoading(content: String = "加载中...", cancelable: Boolean = true) {
        // 加载自定义布局
        val dialogView = LoadingView(this)
        // When a dialog already exists, this new view is discarded, and the text reaches the
        // screen through the existing dialog's own tv_content instead.
        dialogView.findViewById<TextView>(R.id.tv_content).text = content
        // 设置对话框
        if (loadingDialog2 == null) {
            loadingDialog2 = MaterialAlertDialogBuilder(this)
                .setView(dialogView)
                .setCancelable(true)
                .create()
        }
        loadingDialog2?.let {
            // A repeat call while the dialog is visible changes neither the text nor cancelable.
            if (it.isShowing) {
                LogUtils.d("loadingDialog2 isShowing")
            } else {
                loadingDialog2?.setCancelable(cancelable)
                it.findViewById<TextView>(R.id.tv_content)?.text = content
                loadingDialog2?.show()
            }
        }
    }

    /**
     * 关闭Loading动画
     */
    fun dismissLoading() {
        loadingDialog2?.dismiss()
        loadingDialog2 = null
    }

    override fun onDestroy() {
        // Dismisses a dialog that is still open so it does not outlive the activity's window; the
        // field itself is left set.
        loadingDialog2?.let {
            if (it != null) {
                loadingDialog2?.dismiss()
            }
        }
        super.onDestroy()
    }
}
