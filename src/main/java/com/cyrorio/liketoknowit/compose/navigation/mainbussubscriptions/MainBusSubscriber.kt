/*
 * Connects the app-wide Otto bus (MainBus.sBus) to the home activity. Once registerBus has put
 * this object on the bus, each @Subscribe method takes one event type and forwards it unchanged to
 * a same-named extension function on the IHomeActivity given to the constructor. That extension is
 * reached by scoping into a handler object with `with`. No events reach the activity through this
 * class before registerBus or after unregisterBus, and a volatile flag keeps repeat calls to
 * either from touching the bus again. The recently-shopped view model is resolved through Koin and
 * handed only to that one handler.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import com.cyrorio.liketoknowit.app.ResetWishCountEvent
import com.cyrorio.liketoknowit.app.SelectNavTabEvent
import com.cyrorio.liketoknowit.app.ShowFragmentEvent
import com.cyrorio.liketoknowit.braze.OpenBrazeCardInCollabsWebViewEvent
import com.cyrorio.liketoknowit.compose.collections.events.CollectionSelectedEvent
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.compose.video.viewmodels.SwipeableVideoFeedVM
import com.cyrorio.liketoknowit.creatorshops.events.ShowCreatorShopsEvent
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.feed.following.events.UpdateRecentlyShoppedEvent
import com.cyrorio.liketoknowit.hashtags.HashtagSelectedEvent
import com.cyrorio.liketoknowit.hashtags.giftguides.events.GiftGuideListEvent
import com.cyrorio.liketoknowit.matchmaking.MatchMakingSelectedEvent
import com.cyrorio.liketoknowit.matchmaking.events.ShowFollowersEvent
import com.cyrorio.liketoknowit.menutab.events.RefreshMenuEvent
import com.cyrorio.liketoknowit.productcard.ShowProductCardCarouselEvent
import com.cyrorio.liketoknowit.productcard.WebViewBottomSheetEvent
import com.cyrorio.liketoknowit.promotion.UrlRouter
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.ScheduledPostsSelectedEvent
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.StartWPFEvent
import com.cyrorio.liketoknowit.publisher_flow.postsinprocess.events.PostsInProcessSelectedEvent
import com.cyrorio.liketoknowit.publishers.AlternatePublisherData
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.RecentlyShoppedProductsViewModel
import com.cyrorio.liketoknowit.search.busevents.SearchEvent
import com.cyrorio.liketoknowit.search.globalsearch.ProfileMenuSelectedEvent
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.TextClicked
import com.cyrorio.liketoknowit.wishcollection.busevents.AnimateHeartBeatEvent
import com.cyrorio.liketoknowit.wishcollection.busevents.CreateNewWishCollectionEvent
import com.cyrorio.liketoknowit.wishcollection.busevents.SharedCollectionSelectedEvent
import com.cyrorio.liketoknowit.wishcollection.busevents.WishCollectionDeletedEvent
import com.cyrorio.liketoknowit.wishcollection.busevents.WishCollectionLastItemRemovedEvent
import com.cyrorio.liketoknowit.wishcollection.busevents.WishCollectionSelectedEvent
import com.cyrorio.liketoknowit.wishcollection.wish.UnWishForProduct
import com.cyrorio.liketoknowit.wishcollection.wish.WishForProduct
import com.squareup.otto.Subscribe

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Only this object goes on the bus; the activity is reached solely through the forwarding calls
 * below.
 */
class MainBusSubscriber(
    private val subscriber: IHomeActivity
) : KoinComponent {
    /**
     * Koin resolves this lazily on first read, which happens only in the recently-shopped handler.
     */
    private val recentlyShoppedProductsViewModel: RecentlyShoppedProductsViewModel by inject()

    @Volatile
    private var registeredBus = false

    /**
     * Does nothing while the flag is set, so a second call does not register again.
     */
    fun registerBus() {
        if (!registeredBus) {
            try {
                MainBus.sBus.register(this)
                registeredBus = true
            } catch (e: IllegalArgumentException) {
                // An IllegalArgumentException from register is treated as already being
                // registered, so the flag is still set and a later unregisterBus will try to
                // remove it.
                registeredBus = true
                Timber.w(e, "MainBusSubscriber already registered")
            }
        }
    }

    /**
     * Only acts when the flag is set, so calling it before registerBus or twice in a row is a
     * no-op.
     */
    fun unregisterBus() {
        if (registeredBus) {
            try {
                MainBus.sBus.unregister(this)
            } catch (e: IllegalArgumentException) {
                Timber.w(e, "MainBusSubscriber already unregistered")
            } finally {
                // Cleared in finally so that, even if unregister threw, the next registerBus
                // attempts a fresh registration.
                registeredBus = false
            }
        }
    }

    /**
     * The subscribed type is the view model itself, so any SwipeableVideoFeedVM posted on the bus
     * is passed through as the state.
     */
    @Subscribe
    fun showSwipeableVideoFeed(state: SwipeableVideoFeedVM) {
        // `with` puts the handler object in scope so its IHomeActivity extension can be called on
        // subscriber; every method below follows this pattern with a same-named handler.
        with(ShowSwipeableVideoFeed) { subscriber.showSwipeableVideoFeed(state) }
    }

    @Subscribe
    fun refreshMenu(event: RefreshMenuEvent) {
        // RefreshMenu is also called directly by OnActiveUploadsSelected, so changes to it affect
        // that flow too.
        with(RefreshMenu) { subscriber.refreshMenu(event) }
    }

    @Subscribe
    fun onUrl(event: UrlRouter) {
        // The subscribed type is UrlRouter itself, so instances of it posted on the bus act as the
        // event.
        with(OnUrl) { subscriber.onUrl(event) }
    }

    @Subscribe
    fun onOpenBrazeCardInCollabsWebView(event: OpenBrazeCardInCollabsWebViewEvent) {
        with(OnOpenBrazeCardInCollabsWebView) { subscriber.onOpenBrazeCardInCollabsWebView(event) }
    }

    @Subscribe
    fun onHashtagSelected(event: HashtagSelectedEvent) {
        with(OnHashtagSelected) { subscriber.onHashtagSelected(event) }
    }

    @Subscribe
    fun onMatchMakingBannerSelected(event: MatchMakingSelectedEvent) {
        with(OnMatchMakingBannerSelected) { subscriber.onMatchMakingBannerSelected(event) }
    }

    @Subscribe
    fun onShowCreatorShopsRequested(event: ShowCreatorShopsEvent) {
        with(OnShowCreatorShopsRequested) { subscriber.onShowCreatorShopsRequested(event) }
    }

    @Subscribe
    fun onLtkSelected(event: LtkSelectedEvent) {
        with(OnLtkSelected) { subscriber.onLtkSelected(event) }
    }

    @Subscribe
    fun onProfileMenuSelected(event: ProfileMenuSelectedEvent) {
        with(OnProfileMenuSelected) { subscriber.onProfileMenuSelected(event) }
    }

    @Subscribe
    fun onScheduledPostsSelected(event: ScheduledPostsSelectedEvent) {
        with(OnScheduledPostsSelected) { subscriber.onScheduledPostsSelected(event) }
    }

    @Subscribe
    fun onActiveUploadsSelected(event: PostsInProcessSelectedEvent) {
        with(OnActiveUploadsSelected) { subscriber.onActiveUploadsSelected(event) }
    }

    @Subscribe
    fun onPublisherSelected(event: PublisherSelectedEvent) {
        with(OnPublisherSelected) { subscriber.onPublisherSelected(event) }
    }

    /**
     * Two overloads share this name; the bus tells them apart by parameter type, so
     * AlternatePublisherData and GiftGuideListEvent both reach OnGiftGuideSelected.
     */
    @Subscribe
    fun onGiftGuideSelected(event: AlternatePublisherData) {
        with(OnGiftGuideSelected) { subscriber.onGiftGuideSelected(event) }
    }

    /**
     * Same handler object as the overload above, called with the gift guide list event instead.
     */
    @Subscribe
    fun onGiftGuideSelected(event: GiftGuideListEvent) {
        with(OnGiftGuideSelected) { subscriber.onGiftGuideSelected(event) }
    }

    @Subscribe
    fun onProductWishedFor(event: WishForProduct) {
        // Wish and unwish arrive as separate event types and go to separate handler objects.
        with(OnProductWishedFor) { subscriber.onProductWishedFor(event) }
    }

    @Subscribe
    fun onAnimateWishListHeartBeat(event: AnimateHeartBeatEvent) {
        with(OnAnimateWishListHeartBeat) { subscriber.onAnimateWishListHeartBeat(event) }
    }

    @Subscribe
    fun onProductUnWishedFor(event: UnWishForProduct) {
        with(OnProductUnWishedFor) { subscriber.onProductUnWishedFor(event) }
    }

    @Subscribe
    fun onTextClicked(event: TextClicked) {
        with(OnTextClicked) { subscriber.onTextClicked(event) }
    }

    @Subscribe
    fun onCreateNewWishCollection(event: CreateNewWishCollectionEvent) {
        with(OnCreateNewWishCollection) { subscriber.onCreateNewWishCollection(event) }
    }

    @Subscribe
    fun startWebPostingFlow(event: StartWPFEvent) {
        with(StartWebPostingFlow) { subscriber.startWebPostingFlow(event) }
    }

    @Subscribe
    fun onWebViewBottomSheet(event: WebViewBottomSheetEvent) {
        with(OnWebViewBottomSheet) { subscriber.onWebViewBottomSheet(event) }
    }

    @Subscribe
    fun onProductCarouselShow(event: ShowProductCardCarouselEvent) {
        with(OnProductCarouselShow) { subscriber.onProductCarouselShow(event) }
    }

    @Subscribe
    fun onUpdateFeedRecentlyShoppedProducts(event: UpdateRecentlyShoppedEvent) {
        // The only forwarding call that passes an extra dependency: the injected view model goes
        // along with the event, and reading it here triggers its lazy Koin lookup.
        with(OnUpdateFeedRecentlyShoppedProducts) { subscriber.onUpdateFeedRecentlyShoppedProducts(event, recentlyShoppedProductsViewModel) }
    }

    @Subscribe
    fun onResetWishCount(event: ResetWishCountEvent) {
        with(OnResetWishCount) { subscriber.onResetWishCount(event) }
    }

    @Subscribe
    fun onFragmentShown(event: ShowFragmentEvent) {
        with(OnFragmentShown) { subscriber.onFragmentShown(event) }
    }

    @Subscribe
    fun onSelectNavTab(event: SelectNavTabEvent) {
        // Tab-selection events use the same pattern, while OnActiveUploadsSelected calls
        // TabScreen.selectTab directly instead of posting this event.
        with(OnSelectNavTab) { subscriber.onSelectNavTab(event) }
    }

    @Subscribe
    fun onWishCollectionSelected(event: WishCollectionSelectedEvent) {
        with(OnWishCollectionSelected) { subscriber.onWishCollectionSelected(event) }
    }

    @Subscribe
    fun onWishCollectionDeleted(event: WishCollectionDeletedEvent) {
        // Deletion and last-item removal are separate event types with separate handlers, so
        // posting one does not run the other's handler.
        with(OnWishCollectionDeleted) { subscriber.onWishCollectionDeleted(event) }
    }

    @Subscribe
    fun onLastWishRemovedFromWishCollection(event: WishCollectionLastItemRemovedEvent) {
        with(OnLastWishRemovedFromWishCollection) { subscriber.onLastWishRemovedFromWishCollection(event) }
    }

    @Subscribe
    fun onCollectionsSelectedEvent(event: CollectionSelectedEvent) {
        with(OnCollectionsSelectedEvent) { subscriber.onCollectionsSelectedEvent(event) }
    }

    @Subscribe
    fun onSearchEvent(event: SearchEvent) {
        with(OnSearchEvent) { subscriber.onSearchEvent(event) }
    }

    @Subscribe
    fun onShowFollowersEvent(event: ShowFollowersEvent) {
        with(OnShowFollowersEvent) { subscriber.onShowFollowersEvent(event) }
    }

    @Subscribe
    fun onSharedCollectionSelectedEvent(event: SharedCollectionSelectedEvent) {
        // Adding an event type follows the same pattern: a @Subscribe method on this class plus a
        // handler object with an IHomeActivity extension.
        with(OnSharedCollectionSelectedEvent) { subscriber.onSharedCollectionSelectedEvent(event) }
    }
}
