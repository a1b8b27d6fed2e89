/*
 * Hosts form collection: it builds the view model from a fixed list of form IDs, loads their
 * designs while a loading indicator is shown, and closes the screen if loading fails. On start it
 * also asks for camera and storage permissions. Barcode results returned through the ZXing
 * IntentIntegrator are shown as a toast and, when present, posted on EventBus as a
 * DossierScanResultEvent for the open edit view.
 */
package com.dormera.lib_form_collect.collect.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.zxing.integration.android.IntentIntegrator
import com.dormera.lib_form_collect.R
import com.dormera.lib_form_collect.collect.viewmodel.CollectViewModel
import com.dormera.lib_form_collect.event.DossierScanResultEvent
import org.greenrobot.eventbus.EventBus
import com.dormera.lib_form_collect.util.CollectInjectorUtils
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import java.util.ArrayList

class CollectActivity : BaseNoBindingActivity() {
    // IDs of the forms whose designs are loaded
    private val mFormIds by lazy {
        var list = ArrayList<String>()
        list.add("8095")
        list.add("8121")
        list.add("8101")
        list.add("8227")
        list.add("8228")
        list.add("8102")
        list
    }
    /**
     * The factory receives mFormIds, so the lazy list is built the first time the view model is
     * requested.
     */
    private val mViewModel by viewModels<CollectViewModel> { CollectInjectorUtils.provideCollectViewModelFactory(mFormIds) }
    override fun layoutId(): Int {
        return R.layout.fc_activity_collect
    }

    override fun initActivity(savedInstanceState: Bundle?) {
        // Touching the delegate creates the view model here, before initData's coroutine starts
        // loading.
        mViewModel
        initData()
        //申请所需的权限
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), 100
        )
    }

    private fun initData() {
        // launchWhenCreated suspends until the lifecycle is at least CREATED and cancels the block
        // when the activity is destroyed.
        lifecycleScope.launchWhenCreated {
            showLoading()
            var intValue = mViewModel.loadFormsDesign()
            dismissLoading()
            // Only a negative result from loadFormsDesign counts as failure; zero or any positive
            // value keeps the activity open.
            if (intValue < 0) {
                ToastUtils.showShort("加载表单失败")
                finish()
            }
        }
    }

    //请求权限回调
    val PERMISSIONS_LENGTH = 2//所需权限个数
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 100 matches the request made in initActivity, and a size of 2 means both
        // permissions were answered.
        if ((requestCode == 100) && (grantResults.size == PERMISSIONS_LENGTH)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {//相机及SD卡权限
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtils.d("扫描内容:" + data?.getStringExtra("SCAN_RESULT"))
        // parseActivityResult returns null for request codes that did not come from the
        // integrator, so those results go to super.
        var result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            // Null contents means the scan was cancelled, and then no event is posted.
            if (result?.contents == null) {
                Toast.makeText(this, "取消扫描", Toast.LENGTH_LONG).show()
            } else {
                LogUtils.d("扫描内容:" + result?.contents)
                Toast.makeText(this, "扫描内容:" + result?.contents, Toast.LENGTH_LONG).show()
                // The open edit dialog (FCCommonEditView) fills its field from this event.
                EventBus.getDefault().post(DossierScanResultEvent(result.contents))
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    companion object {
        /**
         * 跳转方法
         * @param context Context
         */
        fun start(context: Context) {
            // No extras are passed, so the form IDs always come from the fixed list.
            var intent = Intent(context, CollectActivity::class.java)
            context.startActivity(intent)
        }
    }
}
