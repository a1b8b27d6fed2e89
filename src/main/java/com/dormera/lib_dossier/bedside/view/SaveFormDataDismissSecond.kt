/*
 * Singleton dialog handler that just dismisses the dialog passed in.
 */
package com.dormera.lib_dossier.bedside.view

import android.app.Dialog

internal object SaveFormDataDismissSecond : (Dialog) -> Unit {
  override fun invoke(it: Dialog) {
    it.dismiss()
  }
}
