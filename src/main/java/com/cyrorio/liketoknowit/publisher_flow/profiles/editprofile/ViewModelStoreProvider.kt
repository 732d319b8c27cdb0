/*
 * Returns the ViewModelStore of the lazily resolved owner; reading the Lazy value here creates the
 * owner on first use.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * A class providing the [ViewModelStore].
 */
@PublishedApi
internal class ViewModelStoreProvider(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
