/*
 * Exposes an activity's default ViewModel factory as a no-argument function, read from the
 * activity each time it is invoked.
 */
package com.dormera.lib_dossier.bedside.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelProviderFactoryLambda(
    private val activity: ComponentActivity
) : Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
