/*
 * Calls the wrapped owner producer on each invocation, so no owner is cached here.
 */
package com.cyrorio.liketoknowit.ltkviewer

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelOwnerProvider(private val ownerProducer: Function0<ViewModelStoreOwner>) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
