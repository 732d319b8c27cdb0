/*
 * Adapts an untyped owner producer into a ViewModelStoreOwner producer by casting its result on
 * every invocation.
 */
package com.cyrorio.liketoknowit.publishers

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProducer(val ownerProducer: () -> Any?) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer.invoke() as ViewModelStoreOwner
    }
}
