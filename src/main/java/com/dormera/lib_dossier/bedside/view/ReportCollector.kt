/*
 * Takes one report result, hides the loading indicator, and opens the returned string in the web
 * view screen, or toasts when ret is nonzero or data is empty.
 */
package com.dormera.lib_dossier.bedside.view

import android.text.TextUtils
import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_dossier.model.DossierResultBean
import com.dormera.lib_dossier.webview.DossierWebViewActivity
import kotlinx.coroutines.flow.FlowCollector

internal class ReportCollector(
  private val activity: DossierStoreEntityCollectActivity
) : FlowCollector<DossierResultBean<String>> {
  override suspend fun emit(value: DossierResultBean<String>) {
    activity.dismissLoading()
    if (value.ret == 0) {
      // TextUtils.isEmpty is true for both null and zero length, so the !! on the next line only
      // runs on a non-null string.
      if (!TextUtils.isEmpty(value.data)) {
        DossierWebViewActivity.start(activity, 0, value.data!!)
      } else {
        ToastUtils.showShort("未获取到报告")
      }
    } else {
      ToastUtils.showShort("获取报告失败")
    }
  }
}
