/*
 * Reads the deal and cart view-model state shared through ComposeNavVMCache under fixed string
 * keys. Each companion property goes back to the cache on every read. The getters pass the cache a
 * lambda that logs and builds a new instance, then downcast the cache's result.
 */
package com.cyrorio.liketoknowit.compose.navigation

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.compose.cart.LTKShoppingCartDataVM
import com.cyrorio.liketoknowit.compose.composenavigation.ComposeNavVMCache
import com.cyrorio.liketoknowit.compose.composenavigation.viewmodels.interfaces.ICachedVM
import com.cyrorio.liketoknowit.compose.deals.DealDataVM
import timber.log.Timber

class NavStateCache(val owner: LifecycleOwner, val context: Context) {
    companion object {
        /**
         * Uses [ComposeNavVMCache]; falls back to a new instance if the cached state has another type.
         */
        val dealDataState: DealDataVM
            get() = getCachedDealDataState()
        /**
         * There is no backing field, so two reads may return different instances if the fallback
         * is hit.
         */
        val cartDataState: LTKShoppingCartDataVM
            get() = getCachedCartDataState()

        fun getCachedDealDataState(): DealDataVM =
            ComposeNavVMCache.getState("DealDataVM") {
                Timber.d("vmcache: ComposeNavHostVM.dealDataVM")
                // The key string must match across callers to reach the same entry. If the cached
                // value has another type, `as?` yields null and an uncached new instance is
                // returned.
                DealDataVM() as ICachedVM
            } as? DealDataVM ?: DealDataVM()

        fun getCachedCartDataState(): LTKShoppingCartDataVM =
            ComposeNavVMCache.getState("LTKShoppingCartDataVM") {
                Timber.d("vmcache: ComposeNavHostVM.cartDataVM")
                LTKShoppingCartDataVM() as ICachedVM
            } as? LTKShoppingCartDataVM ?: LTKShoppingCartDataVM()
    }
}
