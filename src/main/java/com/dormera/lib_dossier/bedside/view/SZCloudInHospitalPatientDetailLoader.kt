package com.dormera.lib_dossier.bedside.view

import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_dossier.util.DossierDialogUtil

internal class SZCloudInHospitalPatientDetailLoader(
  private val activity: DossierStoreEntityCollectActivity
) {
  suspend operator fun invoke() {
    activity.myViewModel.loadFormData {
      activity.dismissLoading()
      // Only a result code of 0 writes the data into the open form and opens the end dialog; any
      // other code shows a toast.
      if (it == 0) {
        activity.syncSZCloudDataToOpenForm()
        DossierDialogUtil.showTbxtsEndDialog(activity)
      } else {
        ToastUtils.showShort("同步失败")
      }
    }
  }
}
