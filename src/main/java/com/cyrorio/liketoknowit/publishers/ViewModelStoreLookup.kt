/*
 * Returns the ViewModelStore of a lazily resolved owner; the owner is first resolved on the first
 * invocation.
 */
package com.cyrorio.liketoknowit.publishers

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreLookup( val ownerDelegate: Lazy<ViewModelStoreOwner>) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return ownerDelegate.value.viewModelStore
    }
}
