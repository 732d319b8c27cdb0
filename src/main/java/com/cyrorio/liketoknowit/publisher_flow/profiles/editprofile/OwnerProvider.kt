/*
 * Calls the given producer on each invocation, so the ViewModelStoreOwner is not cached here.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile

import androidx.lifecycle.ViewModelStoreOwner

/**
 * A class providing the [ViewModelStoreOwner].
 */
@PublishedApi
internal class OwnerProvider(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
