/*
 * Returns the lazily resolved owner's ViewModelStore. The first invocation triggers ownerLazy's
 * initialisation.
 */
package com.cyrorio.liketoknowit.ltkviewer

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

class ViewModelStoreProvider(private val ownerLazy: Lazy<ViewModelStoreOwner>) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return ownerLazy.value.viewModelStore
    }
}
