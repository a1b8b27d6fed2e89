/*
 * Opens a single-form test screen for the fixed form id 8095. It loads that form's design behind a
 * loading dialog, and if loading fails it shows a toast and closes.
 */
package com.dormera.lib_form_collect.test.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_form_collect.R
import com.dormera.lib_form_collect.collect.viewmodel.CustomCollectViewModel
import com.dormera.lib_form_collect.collect.viewmodel.CustomCollectViewModelFactory
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity

/**
 * The old single-form test screen: loads one form's design; CustomSingleFormMainFragment then opens
 * its items.
 */
class CustomSingleFormCollectTestActivity : BaseNoBindingActivity() {
    private val mViewModel by viewModels<CustomCollectViewModel> {
        CustomCollectViewModelFactory(arrayListOf("8095"))
    }

    override fun layoutId(): Int = R.layout.fc_activity_custom_single_form

    override fun initActivity(savedInstanceState: Bundle?) {
        // Reading the lazy property builds the view model here, before the coroutine or any
        // fragment asks for it.
        mViewModel
        // Runs once the activity reaches at least CREATED. A negative result from loadFormsDesign
        // means failure; zero or more keeps the screen open.
        lifecycleScope.launchWhenCreated {
            showLoading()
            val ret = mViewModel.loadFormsDesign()
            // The dialog is dismissed before the result is checked, so it never outlives a finish
            // after a failed load.
            dismissLoading()
            if (ret < 0) {
                ToastUtils.showShort("加载表单失败")
                finish()
            }
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CustomSingleFormCollectTestActivity::class.java))
        }
    }
}
