/*
 * Supplies the activity's own view-model store, so view models created through it are scoped to
 * the activity.
 */
package com.cyrorio.liketoknowit

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class CheckEmailStatusStoreProducer(
    private val activity: ComponentActivity,
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
