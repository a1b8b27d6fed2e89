/*
 * Suspending callable that forwards to the activity view model's setEntityDismiss.
 */
package com.dormera.lib_dossier.bedside.view

internal class InitDataEntityDismissLoader(
  private val activity: DossierStoreEntityCollectActivity
) {
  suspend operator fun invoke() {
    activity.myViewModel.setEntityDismiss()
  }
}
