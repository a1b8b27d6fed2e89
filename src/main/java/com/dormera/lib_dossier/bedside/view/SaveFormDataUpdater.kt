/*
 * Callback that tells the activity's view model to update the entity.
 */
package com.dormera.lib_dossier.bedside.view

internal class SaveFormDataUpdater(
  private val activity: DossierStoreEntityCollectActivity
) : () -> Unit {
  override fun invoke() {
    activity.myViewModel.updateEntity()
  }
}
