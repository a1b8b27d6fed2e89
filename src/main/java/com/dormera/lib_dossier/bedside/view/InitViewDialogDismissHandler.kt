/*
 * Dialog callback that closes the dialog, then fetches the in-hospital patient detail once the
 * activity's lifecycle reaches started.
 */
package com.dormera.lib_dossier.bedside.view

import android.app.Dialog
import androidx.lifecycle.lifecycleScope

internal class InitViewDialogDismissHandler(
  private val activity: DossierStoreEntityCollectActivity
) : (android.app.Dialog) -> Unit {
  override fun invoke(it: Dialog) {
    it.dismiss()
    activity.lifecycleScope.launchWhenStarted {
      activity.getSZCloudInHospitalPatientDetail()
    }
  }
}
