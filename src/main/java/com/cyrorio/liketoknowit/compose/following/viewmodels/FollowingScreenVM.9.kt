package com.cyrorio.liketoknowit.compose.following.viewmodels

import com.cyrorio.liketoknowit.braze.RsBrazeManager
import com.cyrorio.liketoknowit.compose.following.interfaces.IRefreshScreen
import com.cyrorio.liketoknowit.compose.following.toSalesBannerUiModel
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import common.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent

class FollowingScreenVM() : ITabScreen,
    IVideoContent, IBaseVM, IFetchDataVM, IRefreshScreen, ScrollToTopDelegate,
    WishForProductDelegate, KoinComponent {

    // Loads the Braze sales banners from disk, from the network and from the prefetch
    // cache, in that order, and shows the first non-empty result on screen.
    private suspend fun fetchBrazeSalesBanners() {

        // The disk snapshots are shown before awaitReady, so saved banners can appear before the
        // live fetch begins.
        val persistedSnapshots = RsBrazeManager.getPersistedConsumerSalesBannerSnapshots()
        val persistedItems = persistedSnapshots.map { it.toSalesBannerUiModel() }
        if (persistedItems.isNotEmpty()) {
            // Every write to salesBannerItems happens on Main, including those made from the
            // background retry.
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                salesBannerItems = persistedItems
            }
            logLaunchSourceSnapshots("disk", persistedSnapshots)
        }

        RsBrazeManager.awaitReady()

        val liveCards = filterActiveSalesBanners(RsBrazeManager.fetchBrazeContentCards())
        if (liveCards.isNotEmpty()) {
            val liveItems = liveCards.map { it.toSalesBannerUiModel() }
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                salesBannerItems = liveItems
            }
            logLaunchSourceCards("live", liveCards)
            return
        }

        // The disk items are already on screen, so an empty live result keeps them and skips the
        // remaining fallbacks.
        if (persistedItems.isNotEmpty()) {
            logLaunchSourceSnapshots("disk-kept", persistedSnapshots)
            return
        }

        // This second disk read runs only when the first read and the live fetch both came back
        // empty.
        val rereadSnapshots = RsBrazeManager.getPersistedConsumerSalesBannerSnapshots()
        val rereadItems = rereadSnapshots.map { it.toSalesBannerUiModel() }
        if (rereadItems.isNotEmpty()) {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                salesBannerItems = rereadItems
            }
            logLaunchSourceSnapshots("disk-reread", rereadSnapshots)
            return
        }

        // The forced prefetch runs before the cache read, so the cache is read after the prefetch
        // call returns.
        RsBrazeManager.prefetchConsumerSalesBannersIfNeeded(force = true)
        val cachedCards = filterActiveSalesBanners(RsBrazeManager.getCachedConsumerSalesBanners())
        if (cachedCards.isNotEmpty()) {
            val prefetchedItems = cachedCards.map { it.toSalesBannerUiModel() }
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                salesBannerItems = prefetchedItems
            }
            logLaunchSourceCards("prefetch", cachedCards)
            return
        }

        // The check and the write both run on Main, so banners set by an earlier call are kept
        // rather than blanked.
        val keptExistingPaint = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            if (salesBannerItems.isNotEmpty()) {
                true
            } else {
                salesBannerItems = emptyList()
                false
            }
        }
        if (keptExistingPaint) {
            logLaunchSourceCards("empty-kept-existing", emptyList())
            return
        }

        logLaunchSourceCards("empty", emptyList())
        // Nothing to show yet: retry the live fetch in the background.
        CoroutineScope.ioScope.launch {
            val retryCards = filterActiveSalesBanners(RsBrazeManager.fetchBrazeContentCards())
            if (retryCards.isNotEmpty()) {
                val retryItems = retryCards.map { it.toSalesBannerUiModel() }
                withContext(Dispatchers.Main) {
                    salesBannerItems = retryItems
                }
            }
        }
    }
}
