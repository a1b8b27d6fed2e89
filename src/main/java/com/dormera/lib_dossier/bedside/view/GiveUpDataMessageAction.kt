/*
 * Suspending action that dismisses the dialog, restores the current form's group data for the
 * current project, and then pops the activity's back stack.
 */
package com.dormera.lib_dossier.bedside.view

import android.app.Dialog
import com.dormera.lib_dossier.util.DossierProjectUtil

class GiveUpDataMessageAction(
    private val dialog: Dialog,
    private val activity: DossierStoreEntityCollectActivity
) : suspend () -> Unit {

    override suspend operator fun invoke() {
        dialog.dismiss()
        // Both ids come from the current parent value, so this throws if that value is null.
        activity.mViewModel.restoreGroupData(
            activity.mViewModel.curFragmentParentIdLiveData.value!!.formId,
            activity.mViewModel.curFragmentParentIdLiveData.value!!.parentId,
            DossierProjectUtil.getCurProject().projectId
        )
        activity.popBackStack()
    }
}
