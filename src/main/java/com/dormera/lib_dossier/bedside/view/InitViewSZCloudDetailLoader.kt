/*
 * Suspending callable that runs the activity's getSZCloudInHospitalPatientDetail when invoked with
 * a coroutine scope.
 */
package com.dormera.lib_dossier.bedside.view

import kotlinx.coroutines.CoroutineScope

internal class InitViewSZCloudDetailLoader(
  private val activity: DossierStoreEntityCollectActivity
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    activity.getSZCloudInHospitalPatientDetail()
  }
}
