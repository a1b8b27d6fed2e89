/*
 * Stateless dialog callback that only dismisses the dialog it receives.
 */
package com.dormera.lib_dossier.bedside.view

import android.app.Dialog

internal object SaveFormDataDismissFirst : (Dialog) -> Unit {
  override fun invoke(it: Dialog) {
    it.dismiss()
  }
}
