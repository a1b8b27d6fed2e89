/*
 * Singleton function object that gets the bedside collect view model factory from
 * DossierInjectorUtils whenever invoked.
 */
package com.dormera.lib_dossier.bedside.view

import androidx.lifecycle.ViewModelProvider
import com.dormera.lib_dossier.util.DossierInjectorUtils

internal object MViewModelFactoryProvider : () -> ViewModelProvider.Factory {
  override fun invoke(): ViewModelProvider.Factory {
    return DossierInjectorUtils.provideDossierBedsideCollectViewModelFactory()
  }
}
