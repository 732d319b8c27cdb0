/*
 * Opens the app's screens from composables and event handlers by building a view model for each
 * destination and pushing a matching Screen key onto Backstack. Most entry points wrap the view
 * model in mutableStateOf so the destination can observe it. Some push right away and let the
 * screen load its own data, while the gift guide entry points fetch first and push only in the
 * completion callback. The loader flag lives in LtkAppVM.ltkAppState, and showLoading and
 * hideLoading guard every access with null checks. A few Compose state fields here are shared by
 * any composable that reads them.
 */
package com.cyrorio.liketoknowit.compose.navigation

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.activity.viewmodels.ActivityDataVM
import com.cyrorio.liketoknowit.compose.brands.brandsale.BrandSaleFeedVM
import com.cyrorio.liketoknowit.compose.brands.brandsale.BrandSaleItem
import com.cyrorio.liketoknowit.compose.brands.brandsale.BrandSaleLandingVM
import com.cyrorio.liketoknowit.compose.brands.brandsale.BrandSaleStore
import com.cyrorio.liketoknowit.compose.brands.viewmodels.AllBrandsVM
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandFollowedByVM
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandPostsVM
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.collabs.viewmodels.CollabsScreenVM
import com.cyrorio.liketoknowit.compose.dynamiclandingpage.viewmodels.DynamicLandingPageVM
import com.cyrorio.liketoknowit.compose.giftguide.browseallpage.viewmodels.GiftGuideBrowseAllPageVM
import com.cyrorio.liketoknowit.compose.giftguide.profileallpage.viewmodels.GiftGuidesProfileAllPageVM
import com.cyrorio.liketoknowit.compose.globalsearch.viewmodels.GlobalSearchHeaderVM
import com.cyrorio.liketoknowit.compose.lazyitem.interfaces.ILazyItem
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVM
import com.cyrorio.liketoknowit.compose.productcard.viewmodels.ProductCardVM
import com.cyrorio.liketoknowit.compose.productcardnew.viewmodels.ProductCardXVM
import com.cyrorio.liketoknowit.compose.publishers.editprofile.EditProfileScreenVM
import com.cyrorio.liketoknowit.compose.publishers.viewmodels.CreatorShopVM
import com.cyrorio.liketoknowit.compose.wishcollection.wishlist.WishlistDataVM
import com.cyrorio.liketoknowit.consumerlists.ConsumerListsListDetailLoader
import com.cyrorio.liketoknowit.delegates.ConsumerDelegate
import com.cyrorio.liketoknowit.discover.api.LtksFetcher
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.productcard.ShowProductCardCarouselEvent
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.wishcollection.busevents.WishCollectionSelectedEvent
import common.ConfigSettings
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import models.brands.response.brand.Brand
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import api.posts.Posts
import kotlin.DeprecationLevel

/**
 * Singleton for navigating to screens from Composables.
 */
object ScreenNavigation : KoinComponent {
    // Set from the hosting activity in [initialize].
    private var consumerDelegate: ConsumerDelegate? = null
    /**
     * Koin resolves this lazily on first access. Within this object only
     * showGiftGuideContentPageFromDisplayName reads it.
     */
    private val ltksFetcher: LtksFetcher by inject()
    /**
     * Compose state shared across screens: a composable that reads .value recomposes when a new
     * value is assigned.
     */
    val isLoading = mutableStateOf(false)
    /**
     * Starts at 57.dp; callers overwrite .value to change the padding seen by every reader.
     */
    val bottomPadding = mutableStateOf(57.dp)
    val isDealFromDeeplink = mutableStateOf(false)
    /**
     * Both this and the next field are var holders of state objects. Assigning .value notifies
     * readers, but replacing the whole holder does not reach composables that captured the earlier
     * state object.
     */
    var productCardXState = mutableStateOf(ProductCardXVM())
    var globalSearchHeaderState = mutableStateOf(GlobalSearchHeaderVM())

    /**
     * Marks whether the next home feed global search open after auth should be skipped once.
     */
    fun setPendingSkipOneHomeFeedSearchGlobalOpenAfterAuth(pending: Boolean) =
        HomeFeedSearchGlobalOpenSkip.setPending(pending)

    /** Reads and clears the pending one-shot skip flag. */
    fun consumePendingSkipOneHomeFeedSearchGlobalOpenAfterAuth(): Boolean =
        HomeFeedSearchGlobalOpenSkip.consume()

    @Suppress("UNUSED")
    fun initialize(activity: FragmentActivity) {
        // The as? cast yields null for an activity that does not implement ConsumerDelegate, so
        // the field is cleared instead of an exception being thrown.
        consumerDelegate = activity as? ConsumerDelegate
    }

    //-----------------------------------------------
    //-------------- Messages screens --------------
    //-----------------------------------------------
    fun showMessagesScreen(state: CollabsScreenVM) {
        // The shared loader is turned on before the push; nothing in this method turns it off
        // again.
        showLoading()
        Backstack.navigateTo(Screen.Messages(mutableStateOf(state)))
    }

    // ---------------------------------------------------
    //-------------------Notifications--------------------
    //----------------------------------------------------
    fun showNotificationsScreen() {
        // A new ActivityDataVM is built on every call, so earlier notification state is not
        // carried into the new screen.
        Backstack.navigateTo(Screen.Notifications(mutableStateOf(ActivityDataVM())))
    }

    //-----------------------------------------------
    //-------------- Get Dynamic Landing Page ------------------
    //-----------------------------------------------
    fun showDynamicLandingPage(page: String = "", title: String = "") {
        // The page and title are stored on the view model first, and the fetch below reads them
        // back from it.
        val dynamicLandingReactVM = DynamicLandingPageVM(page, title)
        val now = System.currentTimeMillis()
        Timber.d("DynamicLandingPage data fetch requested at: ${now}")
        // The fetch starts before the push, so data loading overlaps the navigation instead of
        // waiting for the screen to appear.
        dynamicLandingReactVM.fetchDataForPage(dynamicLandingReactVM.pageName, dynamicLandingReactVM.pageTitle.value)
        Backstack.navigateTo(Screen.DynamicLandingPage(page, title, mutableStateOf(dynamicLandingReactVM)))
    }

    /**
     * The list is handed over as is, with no mutableStateOf wrapper, so the grid gets a fixed
     * snapshot of the items.
     */
    fun showProductGrid(productItemVMs: List<ProductItemVM>, title: String = "") {
        Backstack.navigateTo(Screen.ProductsGrid(productItemVMs, title = title))
    }

    //-----------------------------------------------
    //-------------- Brand Profile -----------------
    //-----------------------------------------------
    fun showBrandProfileScreen(state: BrandProfileVM, brand: Brand, referringComponent: String, previousView: String? = null) {
        // referringComponent and previousView travel on the screen key. previousView stays null
        // unless a caller supplies it.
        Backstack.navigateTo(
            Screen.BrandProfile(
                state = mutableStateOf(state),
                brand = brand,
                referringComponent = referringComponent,
                previousView = previousView
            )
        )
    }

    /**
     * creatorId is taken from event.publisher.profile.id, and both it and the publisher get their
     * own state holders inside CreatorShopVM.
     */
    fun showCreatorShopScreen(event: PublisherSelectedEvent) {
        Backstack.navigateTo(
            Screen.CreatorShop(
                state = mutableStateOf(CreatorShopVM(creatorId = mutableStateOf(event.publisher.profile.id), creator = mutableStateOf(event.publisher)))
            )
        )
    }

    /**
     * profileId may be null and is passed through to EditProfileScreenVM unchanged.
     */
    fun showEditProfileScreen(profileId: String?) {
        Backstack.navigateTo(
            Screen.EditProfile(
                state = mutableStateOf(EditProfileScreenVM(profileId))
            )
        )
    }

    //-----------------------------------------------
    //-------------- Peer Consumer --------
    //-----------------------------------------------
    fun showPeerConsumerProfileFromFollowedBy(event: PublisherSelectedEvent) {
        // The publisher object itself is the screen state; no separate view model is built here.
        showLoading()
        Backstack.navigateTo(Screen.PeerConsumerProfile(state = mutableStateOf(event.publisher)))
    }

    fun showBrandFollowedByScreen(state: BrandFollowedByVM) {
        Backstack.navigateTo(Screen.BrandFollowedBy(state = mutableStateOf(state)))
    }

    /**
     * Navigate to the full brand directory.
     * Gated on the "Brand Profile All Elements" feature flag
     * ([IsFeatureFlag.showBrandProfileAllElements]); the flag check is skipped when
     * [forceNavigation] is true.
     */
    fun showAllBrands(
        passedBrandItems: List<ILazyItem>? = null,
        passNext: String = "",
        forceNavigation: Boolean = false,
    ) {
        // If the flag is off and forceNavigation is false, the method returns before any view
        // model is built or any tracking event is sent. With forceNavigation = true the flag is
        // never read.
        if (!forceNavigation && !IsFeatureFlag.showBrandProfileAllElements()) return
        val state = AllBrandsVM()
        val screen = Screen.AllBrands(mutableStateOf(state))

        // Both a null list and an empty list fall through to loadBrands(true). Only a non-empty
        // list seeds the view model, with passNext stored as the paging cursor.
        if (!passedBrandItems.isNullOrEmpty()){
            state.addBrandItems(passedBrandItems)
            state.meta.next = passNext
        } else {
            state.loadBrands(true)
        }

        // Tracking fires only for calls that passed the gate above, once per navigation.
        EventTrackingManager.onShowAllBrands()

        screen.state?.value = state
        Backstack.navigateTo(screen)
    }

    /**
     * Brand Posts Screen
     */
    fun showBrandPostsScreen(state: BrandPostsVM) {
        Backstack.navigateTo(Screen.BrandPosts(state = mutableStateOf(state)))
    }
    //-----------------------------------------------
    //-------------- Brand Sale Products -------------
    //-----------------------------------------------
    fun showBrandSaleLanding(brand: String? = null) {
        // This public overload reads the items from BrandSaleStore on the calling thread before
        // pushing.
        showBrandSaleLanding(brand, loadBrandSaleItems())
    }

    private fun showBrandSaleLanding(brand: String?, items: List<BrandSaleItem>) {
        Backstack.navigateTo(
            Screen.BrandSaleLanding(state = mutableStateOf(BrandSaleLandingVM(items, brand)))
        )
    }

    /**
     * Any Throwable from the store is logged and turned into an empty list, so the landing screen
     * still opens with no items.
     */
    private fun loadBrandSaleItems(): List<BrandSaleItem> = try {
        BrandSaleStore.load(RsApplication.appContext)
    } catch (e: Throwable) {
        Timber.e(e, "Failed to load brand sale items")
        emptyList()
    }

    fun showBrandSaleFeed(products: List<BrandSaleItem>, selectedIndex: Int = 0) {
        // With no products there is nothing to page through, so the landing screen is shown
        // instead; it reloads the items from the store.
        if (products.isEmpty()) {
            showBrandSaleLanding()
            return
        }
        Backstack.navigateTo(
            Screen.BrandSaleFeed(
                state = mutableStateOf(
                    BrandSaleFeedVM(products = products, selectedIndex = selectedIndex)
                )
            )
        )
    }

    /**
     * Open the sale feed for [brand]. If no matching group is found and [brand] is non-blank,
     * opens the sale list (landing) for that brand context instead of an arbitrary first sale.
     * When no brand is requested, opens the first group.
     */
    fun showBrandSaleFeed(brand: String?) {
        // The items are loaded once and reused both to pick a group and, if needed, to open the
        // landing screen without a second store read.
        val items = loadBrandSaleItems()
        val landing = BrandSaleLandingVM(items)
        // Cases: brand "X" with no matching group gives null and opens the landing for "X". A null
        // or blank brand falls back to the first group. If there are no groups at all, that is
        // also null and opens the landing with no brand.
        val group = landing.matchingGroupForBrand(brand)
            ?: if (brand.isNullOrBlank()) landing.getBrandGroups().firstOrNull() else null
        if (group == null) {
            showBrandSaleLanding(brand, items)
            return
        }
        // This goes through the list overload, so a matched group with no products still ends up
        // on the landing screen.
        showBrandSaleFeed(group.products)
    }


    //-----------------------------------------------
    //-------------- ProductCard -----------------
    //-----------------------------------------------
    fun showProductCard(event: ShowProductCardCarouselEvent) {
        showLoading()
        val productCardVM = ProductCardVM()
        Backstack.navigateTo(Screen.ProductCard(state = mutableStateOf(productCardVM)))
    }

    //-----------------------------------------------
    //-------------- Wishlists -----------------
    //-----------------------------------------------
    fun showSelectedWishlist(event: WishCollectionSelectedEvent) {
        // Preview product IDs are registered for the collection before the screen opens. A null
        // shared collection registers an empty list.
        ConsumerListsListDetailLoader.registerCatalogPreviewProductIds(
            event.collectionId,
            event.sharedWishCollection?.catalogPreviewProductIds ?: emptyList()
        )
        val wishlistDataVM = WishlistDataVM()
        wishlistDataVM.collectionId = event.collectionId
        wishlistDataVM.sharedWishCollection = event.sharedWishCollection
        // refreshData is set to true on every open, together with the id and the shared
        // collection, before the view model reaches the screen.
        wishlistDataVM.refreshData = true

        Backstack.navigateTo(Screen.Wishlist(mutableStateOf(wishlistDataVM)))
    }

    //-----------------------------------------------
    //-------------- Gift Guide By Categories -----------------
    //-----------------------------------------------
    @Deprecated(
        message = "ANDROID-1483: gift-guide category hub removed (iOS parity).",
        level = DeprecationLevel.WARNING,
    )
    fun showGiftGuideByCategories() {
        // This pushes no screen and only clears the loader. The display-name lookup below still
        // calls it as its no-profile fallback.
        hideLoading()
    }

    //-----------------------------------------------
    //-------------- Gift Guide Browse All Page (Filter) -----------------
    //----------------------------------------------
    fun showGiftGuideBrowseAllPage(category: String, type: String = "recipient", owner: LifecycleOwner?) {
        // The deep-link slug is mapped to a display name for the given type. type defaults to
        // "recipient".
        val displayName = ConfigSettings.giftGuideCategories.categoryForDeeplinkSlug(category, type)
        val vm = GiftGuideBrowseAllPageVM(displayName, type, owner)
        Backstack.navigateTo(Screen.GiftGuideBrowseAllPage(state = mutableStateOf(vm)))
    }

    //-----------------------------------------------
    //-------------- Gift Guide Content Screen -----------------
    //----------------------------------------------
    fun showGiftGuideContentPageFromDisplayName(owner: LifecycleOwner, displayName: String, collectionId: String, productId: String = "") {
        Timber.d("showGiftGuidePageFromDisplayName $displayName")
        // The coroutine runs on IO and is bound to the owner's lifecycleScope, so it is cancelled
        // when that lifecycle is destroyed.
        owner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Posts are requested with PROFILES included, because only the embedded profiles
                // are used to build the content page ids.
                val posts = ltksFetcher.getPostsFromV3PostsApi(listOf(Posts.Companion.Includes.PROFILES), displayName = displayName, useCacheFeatureFlag = IsFeatureFlag.useNetworkCache())
                // The first profile supplies rsAccountId and id. Navigation is switched back to
                // Main, where Backstack is otherwise driven.
                posts?.profiles?.firstOrNull()?.let { profile ->
                    launch(Dispatchers.Main) {
                        showGiftGuideContentPage(owner, profile.rsAccountId.toString(), collectionId, profile.id.toString(), productId)
                    }
                } ?: run {
                    // This branch covers both a null response and a response with no profiles.
                    Timber.d("showGiftGuideContentPageFromDisplayName -> no profile for $displayName")
                    launch(Dispatchers.Main) {
                        showGiftGuideByCategories()
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that lifecycle cancellation stops the coroutine
                // instead of being handled as a fetch failure.
                if (e is CancellationException) throw e
                Timber.d("showGiftGuideContentPageFromDisplayName -> Exception: ${e.message}")
                launch(Dispatchers.Main) {
                    // Any other failure sends the user to the default tab rather than leaving them
                    // on the current screen.
                    TabScreen.selectTab(TabScreen.defaultTab)
                }
            }
        }
    }

    fun showGiftGuideContentPage(owner: LifecycleOwner?, rsAccountId: String, collectionId: String, profileId: String, productId: String = "") {
        // The screen key carries only the ids; productId defaults to "" when no product is
        // targeted.
        showLoading()
        Backstack.navigateTo(Screen.GiftGuideContent(rsAccountId, collectionId, false, profileId, productId))
    }

    //-----------------------------------------------
    //-------------- Profile Gift Guides Components -----------------
    //----------------------------------------------

    /**
     * Fetches the profile's gift guides, then opens the All Profile Gift Guides screen.
     */
    fun showProfileGiftGuides(owner: LifecycleOwner?, rsAccountId: String, profileId: String, forceRefresh: Boolean = false) {
        // The view model fetches first, and the screen key is pushed only from the fetchData
        // callback. The key holds ids only, not this vm instance.
        showLoading()
        val vm = GiftGuidesProfileAllPageVM(owner, rsAccountId, profileId, forceRefresh)
        vm.fetchData {
            Backstack.navigateTo(Screen.AllProfileGiftGuides(rsAccountId, profileId, false))
        }
    }

    /**
     * Loads the "PRODUCT_SET" section of "Shop Profile"
     */
    fun showAllProductSets(owner: LifecycleOwner?, rsAccountId: String, profileId: String) {
        showLoading()
        // The same "PRODUCT_SET" subtype is given to the view model and to the screen key, so the
        // fetch and the destination refer to the same section.
        val vm = GiftGuidesProfileAllPageVM(owner, rsAccountId, profileId, subtype = "PRODUCT_SET")
        vm.fetchData {
            Backstack.navigateTo(Screen.AllProfileGiftGuides(rsAccountId, profileId, false, "PRODUCT_SET"))
        }
    }

    /**
     * Loads the "GIFT_GUIDE" section of "Shop Profile"
     */
    fun showAllGiftGuides(owner: LifecycleOwner?, rsAccountId: String, profileId: String) {
        showLoading()
        // Same flow as showAllProductSets, with the "GIFT_GUIDE" subtype used in both places.
        val vm = GiftGuidesProfileAllPageVM(owner, rsAccountId, profileId, subtype = "GIFT_GUIDE")
        vm.fetchData {
            Backstack.navigateTo(Screen.AllProfileGiftGuides(rsAccountId, profileId, false, "GIFT_GUIDE"))
        }
    }

    //-----------------------------------------------
    //-------------- Profile shop -------------------
    //----------------------------------------------
    fun showProfileShop(publisher: Publisher) {
        // No screen is pushed here; this posts to the bus, and whichever subscriber handles
        // PublisherSelectedEvent performs the navigation.
        MainBus.sBus.post(PublisherSelectedEvent(publisher))
    }

    //Loading handlers
    fun showLoading() {
        // When ltkAppState or loader is null, the check is false and the ?. assignment below does
        // nothing. The early return skips rewriting a flag that is already true.
        if (LtkAppVM.ltkAppState?.loader?.isLoaderVisible?.value == true) return
        LtkAppVM.ltkAppState?.loader?.isLoaderVisible?.value = true
    }

    fun hideLoading() {
        // The flag is written only when it is currently true, and the null-safe chain makes this a
        // no-op when the app state is absent.
        if (LtkAppVM.ltkAppState?.loader?.isLoaderVisible?.value == true) LtkAppVM.ltkAppState?.loader?.isLoaderVisible?.value = false
    }

    /**
     * Show the group chat screen for a specific creator.
     */
    fun showCreatorGroupChat(
        profileId: String,
        displayName: String,
        avatarUrl: String? = null,
        enteredFromExclusiveAccessGetStarted: Boolean = false,
    ) {
        // Logs the profile id and display name before the push; avatarUrl and the entry flag go
        // onto the screen key unchanged.
        Timber.d("showCreatorGroupChat: profileId=$profileId, displayName=$displayName")
        Backstack.navigateTo(
            Screen.CreatorChat(
                profileId = profileId,
                displayName = displayName,
                avatarUrl = avatarUrl,
                enteredFromExclusiveAccessGetStarted = enteredFromExclusiveAccessGetStarted,
            )
        )
    }
}
