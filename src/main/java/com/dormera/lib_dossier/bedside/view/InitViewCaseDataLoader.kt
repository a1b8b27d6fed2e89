/*
 * Loads case data via the view model; its callback clears loading, then calls startZhuanZhen on
 * code 0, else toasts.
 */
package com.dormera.lib_dossier.bedside.view

import com.blankj.utilcode.util.ToastUtils

internal class InitViewCaseDataLoader(
  private val activity: DossierStoreEntityCollectActivity
) {
  suspend operator fun invoke() {
    activity.myViewModel.loadCaseData {
      activity.dismissLoading()
      if (it == 0) {
        activity.startZhuanZhen()
      } else {
        ToastUtils.showShort("同步失败")
      }
    }
  }
}
