/*
 * Supplies the activity's default ViewModel factory, read at each call rather than at
 * construction.
 */
package com.cyrorio.liketoknowit

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

private class SplashDefaultViewModelFactoryProvider(private val activity: ComponentActivity): Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
