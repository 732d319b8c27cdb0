/*
 * Hands out a ViewModelProvider.Factory when invoked, preferring the owner's default factory and
 * otherwise falling back to the fragment's own.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import kotlin.Lazy

class DefaultViewModelFactory(
    private val fragment: Fragment,
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // The lazy owner is read at call time, and an owner without a default factory casts to
        // null, so the elvis picks the fragment's factory.
        val owner = ownerLazy.value.let { it as? HasDefaultViewModelProviderFactory }
        return owner?.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
    }
}
