/*
 * Supplies the CreationExtras used to build a ViewModel, preferring an explicit producer and
 * otherwise asking the lazily resolved owner.
 */
package com.cyrorio.liketoknowit.publishers

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasLookup(
    val extrasProducer: (() -> CreationExtras)?,
    val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // The lazy owner is only read when no producer was given.
        return extrasProducer?.invoke()
            ?: ownerDelegate.value.let { owner ->
                if (owner is HasDefaultViewModelProviderFactory)
                    // Owners with a default factory give their default extras; all others get
                    // CreationExtras.Empty.
                    owner.defaultViewModelCreationExtras
                else
                    CreationExtras.Empty
            }
    }
}
