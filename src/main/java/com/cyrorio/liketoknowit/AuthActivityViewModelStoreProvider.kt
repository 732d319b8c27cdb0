/*
 * Gives deferred access to the activity's ViewModelStore, read on each invoke.
 */
package com.cyrorio.liketoknowit

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

import kotlin.jvm.functions.Function0

class AuthActivityViewModelStoreProvider(private val activity: ComponentActivity) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
