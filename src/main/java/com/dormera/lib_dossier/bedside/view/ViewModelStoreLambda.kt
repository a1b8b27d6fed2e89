/*
 * Exposes an activity's ViewModelStore as a no-argument function, read from the activity on each
 * call.
 */
package com.dormera.lib_dossier.bedside.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreLambda(
    private val activity: ComponentActivity
) : Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
