package com.cyrorio.liketoknowit.compose.navigation.navkeys.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.activity.viewmodels.ActivityDataVM
import com.cyrorio.liketoknowit.compose.brands.brandsale.BrandSaleFeedScreen
import com.cyrorio.liketoknowit.compose.brands.brandsale.BrandSaleFeedVM
import com.cyrorio.liketoknowit.compose.brands.brandsale.BrandSaleLandingScreen
import com.cyrorio.liketoknowit.compose.brands.brandsale.BrandSaleLandingVM
import com.cyrorio.liketoknowit.compose.brands.viewmodels.AllBrandsVM
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandFollowedByVM
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandPostsVM
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.collabs.viewmodels.CollabsScreenVM
import com.cyrorio.liketoknowit.compose.collections.creatorcollections.CreatorCollectionsScreen
import com.cyrorio.liketoknowit.compose.collections.creatorcollections.viewmodels.CreatorCollectionsDataVM
import com.cyrorio.liketoknowit.compose.collections.singlecollection.SingleCollectionScreen
import com.cyrorio.liketoknowit.compose.collections.singlecollection.viewmodels.SingleCollectionDataVM
import com.cyrorio.liketoknowit.compose.composenavigation.screens.giftguidecontent.viewmodels.GiftGuideContentScreenVM
import com.cyrorio.liketoknowit.compose.composenavigation.screens.giftguidesprofileall.viewmodels.AllProfileGiftGuidesScreenVM
import com.cyrorio.liketoknowit.compose.composenavigation.screens.productsgrid.viewmodels.ProductsGridVM
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerAddFriendsScreenInfo
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerEditProfileScreenInfo
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerFriendsScreenInfo
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerFriendsScreenVM
import com.cyrorio.liketoknowit.compose.consumerprofile.PeerConsumerProfileScreenInfo
import com.cyrorio.liketoknowit.compose.curate.CurateYourLTKScreen
import com.cyrorio.liketoknowit.compose.curate.CurateYourLTKVM
import com.cyrorio.liketoknowit.compose.curate.SingleInterestFeedScreen
import com.cyrorio.liketoknowit.compose.curate.SingleInterestFeedVM
import com.cyrorio.liketoknowit.compose.dynamiclandingpage.viewmodels.DynamicLandingPageVM
import com.cyrorio.liketoknowit.compose.genchat.consumer.ui.GenChatScreen
import com.cyrorio.liketoknowit.compose.genchat.consumer.ui.GenChatViewModel
import com.cyrorio.liketoknowit.compose.giftguide.browseallpage.viewmodels.GiftGuideBrowseAllPageVM
import com.cyrorio.liketoknowit.compose.giftguide.category.viewmodels.GiftGuideCategoryVM
import com.cyrorio.liketoknowit.compose.globalsearch.ShowSearchResultsScreen
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.backstacks.manager.PositionChange
import com.cyrorio.liketoknowit.compose.navigation.entryproviders.fadeInFadeOutSpringy
import com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions.ShowSwipeableVideoFeed
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.ShowAllProfileGiftGuidesScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.ShowDynamicLandingPageScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.ShowGiftGuideBrowseAllPageScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.ShowGiftGuideCategoryScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.ShowGiftGuideContentScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.ShowProductCardScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.ShowProductsGridScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.ShowWishlistScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.brands.ShowAllBrandsScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.brands.ShowBrandFollowedByScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.brands.ShowBrandPostsScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.brands.ShowBrandProfileScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowConsumerAddFriendsScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowConsumerEditProfileScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowConsumerFriendsScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowCreatorChatScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowMessagesScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowNotificationsScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowPeerConsumerProfileScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.video.ShowFullScreenVideo
import com.cyrorio.liketoknowit.compose.postlikedby.PostLikedByScreen
import com.cyrorio.liketoknowit.compose.postlikedby.PostLikedByVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVM
import com.cyrorio.liketoknowit.compose.productcard.viewmodels.ProductCardVM
import com.cyrorio.liketoknowit.compose.publishers.editprofile.EditProfileScreen
import com.cyrorio.liketoknowit.compose.publishers.editprofile.EditProfileScreenVM
import com.cyrorio.liketoknowit.compose.publishers.viewmodels.CreatorShopScreen
import com.cyrorio.liketoknowit.compose.publishers.viewmodels.CreatorShopVM
import com.cyrorio.liketoknowit.compose.wishcollection.wishlist.WishlistDataVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publisher_flow.brandinsights.BrandInsightsEligibleAdvertiser
import com.cyrorio.liketoknowit.publisher_flow.brandinsights.BrandInsightsScreen
import com.cyrorio.liketoknowit.publisher_flow.brandinsights.BrandInsightsTabsScreen
import com.cyrorio.liketoknowit.publisher_flow.brandinsights.BrandInsightsTabsVM
import com.cyrorio.liketoknowit.publisher_flow.brandinsights.BrandInsightsVM
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchScreenHost
import com.cyrorio.liketoknowit.video.ui.ShopAllProductsScreen
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel
import models.brands.response.brand.Brand
import models.flows.video.viewmodels.CreatorVideoVM
import models.interests.Interest

/**
 * Base for every navigable screen. Each subclass fixes its name, tab, tracking info and composable
 * content, and may carry a view model in state. containerColor, showBottomNavBar and hideSystemUI
 * are MutableState, so changing one after the screen is built recomposes whatever reads it.
 */
sealed class Screen<T>(
    override val name: String,
    open var state: MutableState<T>? = null,
    override var content: @Composable (LtkNavKey) -> Unit,
    override var onBack: () -> Boolean = { false },
    override var metadata: Map<String, Any> = fadeInFadeOutSpringy(),
    override var tabScreen: TabScreen = TabScreen.Feed,
    override var containerColor: MutableState<Color> = mutableStateOf(RunwayColors.baseWhite),
    override var showBottomNavBar: MutableState<Boolean> = mutableStateOf(true),
    override var hideSystemUI: MutableState<Boolean> = mutableStateOf(false),
    var trackingInfo: TrackingInfo,
    override var onPositionChange: (PositionChange, LtkNavKey) -> Unit = { _, _ -> },
) : LtkNavKey(
    name,
    content,
    onBack,
    metadata,
    containerColor = containerColor,
    showBottomNavBar = showBottomNavBar,
    hideSystemUI = hideSystemUI,
    onPositionChange = onPositionChange,
) {

    // Kotlin runs this block after the base constructor, so the base class sees its own tabScreen
    // default until this assignment copies the subclass's tab across.
    init {
        // mirror this screen's tab into the base key
        super.tabScreen = this.tabScreen
        // A video screen registers itself as the key shown for its video content, so later lookups
        // from that content resolve back to this screen; with no video content the safe call skips
        // it.
        LtkNavKey.getVideoContentOrNull(this)?.ltkNavKeyForDisplayOnly = this
    }

    // Only the first eight characters of internalId are shown, which is enough to tell two
    // instances of the same screen apart in a backstack dump.
    override fun toString() = "   Screen: myTab=${myTab()}, name=$name-${internalId.take(8)}" +
            "";

    class AllProfileGiftGuides(rsAccountId: String, profileId: String, forceRefresh: Boolean = false, subtype: String = "") : Screen<Unit>(
        name = "AllProfileGiftGuidesScreen",
        state = null,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            ShowAllProfileGiftGuidesScreen(
                rsAccountId,
                profileId,
                forceRefresh = forceRefresh,
                subtype = subtype
            )
        },
        trackingInfo = AllProfileGiftGuidesScreenVM.trackingInfo,
    ) {
        // These copy the constructor arguments into mutable properties. The content lambda
        // captures the original parameters, so changing these later does not change what is shown.
        var rsAccountId = rsAccountId
        var profileId = profileId
        var forceRefresh = forceRefresh
        var subtype = subtype
    }

    class GiftGuideContent(rsAccountId: String, collectionId: String, forceRefresh: Boolean = false, profileId: String = "", productId: String = "") : Screen<Unit>(
        name = "GiftGuideContentScreen",
        state = null,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = { ShowGiftGuideContentScreen(rsAccountId, collectionId, forceRefresh, profileId, productId) },
        trackingInfo = GiftGuideContentScreenVM.trackingInfo,
    ) {
        // As with AllProfileGiftGuides, reassigning these does not affect the content, which
        // captured the constructor values.
        var rsAccountId = rsAccountId
        var collectionId = collectionId
        var forceRefresh = forceRefresh
        var profileId = profileId
        var productId = productId
    }

    class GiftGuideCategory(state: MutableState<GiftGuideCategoryVM>?, forceRefresh: Boolean = false) : Screen<GiftGuideCategoryVM>(
        name = "GiftGuideCategoryScreen",
        state = state,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = { ShowGiftGuideCategoryScreen(forceRefresh) },
        trackingInfo = GiftGuideCategoryVM.trackingInfo,
    ) {
        // Overriding with the same value keeps a typed, settable state for this subclass. A state
        // reassigned later is not seen by the content, which captured the constructor parameter.
        override var state: MutableState<GiftGuideCategoryVM>? = state
        var forceRefresh = forceRefresh
    }

    class ConsumerFriends : Screen<Unit>(
        name = "ConsumerFriendsScreen",
        state = null,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.ConsumerProfile,
        content = { ShowConsumerFriendsScreen() },
        trackingInfo = ConsumerFriendsScreenInfo.trackingInfo,
    )

    class PeerConsumerProfile(state: MutableState<Publisher>?) : Screen<Publisher>(
        name = "PeerConsumerProfileScreen",
        state = state,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.ConsumerProfile,
        content = {
            if (state != null) {
                // Nothing is drawn when the screen is created with null state.
                ShowPeerConsumerProfileScreen(state)
            }
        },
        trackingInfo = PeerConsumerProfileScreenInfo.trackingInfo,
    ) {
        override var state: MutableState<Publisher>? = state
    }

    // The view model is passed in rather than created here, so it is shared with whoever built it.
    class ConsumerAddFriends(private val vm: ConsumerFriendsScreenVM) : Screen<Unit>(
        name = "ConsumerAddFriendsScreen",
        state = null,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.ConsumerProfile,
        content = { ShowConsumerAddFriendsScreen(vm) },
        trackingInfo = ConsumerAddFriendsScreenInfo.trackingInfo,
    )

    // The bottom navigation bar is hidden while editing the profile.
    class ConsumerEditProfile : Screen<Unit>(
        name = "ConsumerEditProfileScreen",
        state = null,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.ConsumerProfile,
        content = { ShowConsumerEditProfileScreen() },
        showBottomNavBar = mutableStateOf(false),
        trackingInfo = ConsumerEditProfileScreenInfo.trackingInfo,
    )

    class AllBrands(state: MutableState<AllBrandsVM>?) : Screen<AllBrandsVM>(
        name = "AllBrandsScreen",
        state = state,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            if (state != null) {
                ShowAllBrandsScreen(state)
            }
        },
        trackingInfo = AllBrandsVM.trackingInfo,
    ) {
        // Content reads the captured constructor state, so reassigning this property does not
        // change what the screen renders.
        override var state: MutableState<AllBrandsVM>? = state
    }

    class BrandFollowedBy(state: MutableState<BrandFollowedByVM>?) : Screen<BrandFollowedByVM>(
        name = "BrandFollowedByScreen",
        state = state,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            if (state != null) {
                ShowBrandFollowedByScreen(state)
            }
        },
        trackingInfo = BrandFollowedByVM.trackingInfo,
    ) {
        override var state: MutableState<BrandFollowedByVM>? = state
    }

    // When no state is passed, the default builds a BrandInsightsVM from the same advertiser
    // fields this screen exposes, so the two stay consistent.
    class BrandInsights(
        val advertiserId: String,
        val advertiserName: String = "",
        val logoImageUrl: String? = null,
        val websiteUrl: String? = null,
        state: MutableState<BrandInsightsVM>? = mutableStateOf(
            BrandInsightsVM(advertiserId, advertiserName, logoImageUrl, websiteUrl)
        )
    ) : Screen<BrandInsightsVM>(
        name = "BrandInsightsScreen",
        state = state,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            state?.value?.let { BrandInsightsScreen(it) }
        },
        showBottomNavBar = mutableStateOf(false),
        trackingInfo = BrandInsightsVM.trackingInfo,
    ) {
        override var state: MutableState<BrandInsightsVM>? = state
    }

    // This uses the same name and tracking info as BrandInsights, so navigation and analytics
    // cannot tell the two apart by those values.
    class BrandInsightsTabs(
        val advertisers: List<BrandInsightsEligibleAdvertiser>,
        state: MutableState<BrandInsightsTabsVM>? = mutableStateOf(
            BrandInsightsTabsVM(advertisers)
        )
    ) : Screen<BrandInsightsTabsVM>(
        name = "BrandInsightsScreen",
        state = state,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            state?.value?.let { BrandInsightsTabsScreen(it) }
        },
        showBottomNavBar = mutableStateOf(false),
        trackingInfo = BrandInsightsVM.trackingInfo,
    ) {
        override var state: MutableState<BrandInsightsTabsVM>? = state
    }

    class BrandPosts(state: MutableState<BrandPostsVM>?) : Screen<BrandPostsVM>(
        name = "BrandPostsScreen",
        state = state,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            if (state != null) {
                ShowBrandPostsScreen(state)
            }
        },
        trackingInfo = BrandPostsVM.trackingInfo,
    ) {
        override var state: MutableState<BrandPostsVM>? = state
    }

    class BrandSaleLanding(state: MutableState<BrandSaleLandingVM>?) : Screen<BrandSaleLandingVM>(
        name = "brand_sale",
        state = state,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            state?.value?.let { BrandSaleLandingScreen(it) }
        },
        trackingInfo = TrackingInfo(
            trackNavigationName = "/page/brand-sale",
            viewTrackingName = "brand_sale",
            incrementPropertyName = "brand_sale",
            logNavigationEventName = "brand_sale",
        ),
    ) {
        override var state: MutableState<BrandSaleLandingVM>? = state
    }

    class BrandSaleFeed(state: MutableState<BrandSaleFeedVM>?) : Screen<BrandSaleFeedVM>(
        name = "brand_sale_feed",
        state = state,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            state?.value?.let { BrandSaleFeedScreen(it) }
        },
        trackingInfo = TrackingInfo(
            trackNavigationName = "/page/brand-sale-feed",
            viewTrackingName = "brand_sale_feed",
            incrementPropertyName = "brand_sale_feed",
            logNavigationEventName = "brand_sale_feed",
        ),
    ) {
        override var state: MutableState<BrandSaleFeedVM>? = state
    }

    // When no state is passed, the default view model is built from postId, so each new screen
    // gets its own view model.
    class PostLikedBy(
        val postId: String,
        state: MutableState<PostLikedByVM>? = mutableStateOf(PostLikedByVM(postId))
    ) : Screen<PostLikedByVM>(
        name = "PostLikedByScreen",
        state = state,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            state?.value?.let { PostLikedByScreen(it) }
        },
        trackingInfo = PostLikedByVM.trackingInfo,
    ) {
        override var state: MutableState<PostLikedByVM>? = state
    }

    /**
     * Screen for displaying posts from a single interest.
     *
     * @param interestId The interest ID
     * @param interestName The interest name
     * @param entryPostId Optional post ID the screen was entered from
     * @param recommendingCreatorId Optional ID of the recommending creator
     */
    class SingleInterestPosts(
        val interestId: String,
        val interestName: String,
        val entryPostId: String? = null,
        val recommendingCreatorId: String? = null
    ) : Screen<Unit>(
        name = "single-interest-posts",
        state = null,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            val owner = LocalLifecycleOwner.current
            val singleInterestVM = remember(interestId, interestName, entryPostId, recommendingCreatorId, owner) {
                // The view model is remembered per interest, entry post, recommending creator and
                // lifecycle owner. A change to any of these builds a new one, while plain
                // recomposition keeps the same instance.
                SingleInterestFeedVM(
                    interestId = interestId,
                    interestName = interestName,
                    entryPostId = entryPostId,
                    recommendingCreatorId = recommendingCreatorId,
                    owner = owner
                )
            }
            SingleInterestFeedScreen(singleInterestVM)
        },
        showBottomNavBar = mutableStateOf(false),
        trackingInfo = TrackingInfo(
            trackNavigationName = "/page/single-interest-posts",
            viewTrackingName = "single-interest-posts",
            incrementPropertyName = "single-interest-posts",
            logNavigationEventName = "single-interest-posts",
        ),
    )

    /**
     * Screen for the curate-your-ltk flow.
     *
     * @param interests Interests handed to the view model
     * @param state View model state; built from [interests] when not given
     */
    class CurateYourLTK(
        val interests: List<Interest>,
        state: MutableState<CurateYourLTKVM>? = mutableStateOf(CurateYourLTKVM(interests))
    ) : Screen<CurateYourLTKVM>(
        name = "curate-your-ltk",
        state = state,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            state?.value?.let { CurateYourLTKScreen(it) }
        },
        showBottomNavBar = mutableStateOf(false),
        trackingInfo = TrackingInfo(
            trackNavigationName = "/page/curate-your-ltk",
            viewTrackingName = "curate-your-ltk",
            incrementPropertyName = "curate-your-ltk",
            logNavigationEventName = "curate-your-ltk",
        ),
    ) {
        override var state: MutableState<CurateYourLTKVM>? = state
    }

    /**
     * GenChat screen.
     */
    class GenChat : Screen<Unit>(
        name = "gen-chat",
        state = null,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = { GenChatScreen() },
        showBottomNavBar = mutableStateOf(false),
        trackingInfo = GenChatViewModel.trackingInfo,
    )

    // brand, referringComponent and previousView are vars, but the content captured their
    // constructor values. Reassigning them does not change what is shown.
    class BrandProfile(state: MutableState<BrandProfileVM>?, var brand: Brand, var referringComponent: String, var previousView: String? = null) : Screen<BrandProfileVM>(
        name = "brand-page",
        state = state,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            if (state != null) {
                ShowBrandProfileScreen(state, brand, referringComponent, previousView)
            }
        },
        trackingInfo = BrandProfileVM.trackingInfo,
    ) {
        override var state: MutableState<BrandProfileVM>? = state
    }

    class GiftGuideBrowseAllPage(state: MutableState<GiftGuideBrowseAllPageVM>?, forceRefresh: Boolean = false) : Screen<GiftGuideBrowseAllPageVM>(
        name = "gift-guide-details",
        state = state,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            if (state != null) {
                ShowGiftGuideBrowseAllPageScreen(state)
            }
        },
        trackingInfo = GiftGuideBrowseAllPageVM.trackingInfo,
    ) {
        override var state: MutableState<GiftGuideBrowseAllPageVM>? = state
        // Nothing in the content reads this flag, so it is kept only as a property.
        var forceRefresh = forceRefresh
    }

    // The base state gets null here and only the overriding property holds the given state, so
    // code that reads the base constructor value sees null while the content lambda still renders
    // from the captured parameter.
    class DynamicLandingPage(val page: String = "", val title: String ="",
                             state: MutableState<DynamicLandingPageVM>?) : Screen<DynamicLandingPageVM>(
        name = "DynamicLandingPageScreen",
        state = null,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            if (state != null) {
                ShowDynamicLandingPageScreen(state)
            }
        },
        trackingInfo = DynamicLandingPageVM.trackingInfo,
    ) {
        override var state: MutableState<DynamicLandingPageVM>? = state
    }

    // Creator Flows

    class Notifications(state: MutableState<ActivityDataVM>?) : Screen<ActivityDataVM>(
        name = "CreatorNotificationCenterScreen",
        state = state,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            state?.value?.let { ShowNotificationsScreen(it) }
        },
        trackingInfo = TrackingInfo(
            trackNavigationName = "/page/notifications",
            viewTrackingName = "notifications",
            incrementPropertyName = "notifications",
            logNavigationEventName = "notifications",
        ),
    ) {
        override var state: MutableState<ActivityDataVM>? = state
    }

    class Messages(state: MutableState<CollabsScreenVM>?) : Screen<CollabsScreenVM>(
        name = "CreatorMessagesScreen",
        state = state,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            if (state != null) {
                // state.value is read during composition, so replacing the view model in state
                // recomposes the screen with the new one.
                ShowMessagesScreen(state.value)
            }
        },
        trackingInfo = TrackingInfo(
            trackNavigationName = "/page/messages",
            viewTrackingName = "messages",
            incrementPropertyName = "messages",
            logNavigationEventName = "messages",
        ),
    ) {
        override var state: MutableState<CollabsScreenVM>? = state
    }

    // The content receives the rendered key's internalId. That makes each chat screen instance
    // distinct even when two of them share a profileId.
    class CreatorChat(
        val profileId: String,
        val displayName: String,
        val avatarUrl: String? = null,
        val enteredFromExclusiveAccessGetStarted: Boolean = false
    ) : Screen<Unit>(
        name = "CreatorChatScreen",
        state = null,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            ShowCreatorChatScreen(
                it.internalId,
                profileId,
                displayName,
                avatarUrl,
                enteredFromExclusiveAccessGetStarted
            )
        },
        showBottomNavBar = mutableStateOf(false),
        trackingInfo = TrackingInfo(
            trackNavigationName = "/page/creator-chat",
            viewTrackingName = "creator-chat",
            incrementPropertyName = "creator-chat",
            logNavigationEventName = "creator-chat",
        ),
    )

    // CreatorCollectionsDataVM and CreatorCollectionsScreen

    class CreatorCollections(state: MutableState<CreatorCollectionsDataVM>?) : Screen<CreatorCollectionsDataVM>(
        name = "CreatorCollections",
        state = null,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            if (state != null) {
                CreatorCollectionsScreen(state.value)
            }
        },
        trackingInfo = CreatorCollectionsDataVM.trackingInfoCollections,
    ) {
        override var state: MutableState<CreatorCollectionsDataVM>? = state
    }

    // The view model is disposed when this screen is removed from the backstack. Other position
    // changes leave it alone, so a screen that is only covered keeps its data for when it comes
    // back.
    class SingleCreatorCollections(state: MutableState<SingleCollectionDataVM>?) : Screen<SingleCollectionDataVM>(
        name = "SingleCollection",
        state = null,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            if (state != null) {
                SingleCollectionScreen(state.value)
            }
        },
        trackingInfo = CreatorCollectionsDataVM.trackingInfoSingleCollections,
        onPositionChange = { positionChange, _ ->
            when (positionChange) {
                PositionChange.REMOVED -> {
                    state?.value?.dispose()
                }

                else -> {
                }
            }
        }
    ) {
        override var state: MutableState<SingleCollectionDataVM>? = state
    }

    // The swipe video feed uses no transition metadata, a black container, no bottom bar and
    // hidden system UI. Its position changes go to ShowSwipeableVideoFeed with the same state and
    // swipe mode the content uses.
    class FullScreenVideo(
        state: MutableState<SwipeVideoFeedViewModel>?,
        val swipeMode: String,
        launchLtkWithPublisher: LtkWithPublisher? = null,
        launchPromotionId: String? = null,
        launchPosition: Int = 0
    ) : Screen<SwipeVideoFeedViewModel>(
        name = "full-bleed-video",
        state = null,
        onBack = { false },
        metadata = emptyMap(),
        tabScreen = TabScreen.Feed,
        content = { if (state != null) ShowFullScreenVideo(state, swipeMode) },
        containerColor = mutableStateOf(Color.Black),
        showBottomNavBar = mutableStateOf(false),
        hideSystemUI = mutableStateOf(true),
        trackingInfo = TrackingInfo(
            trackNavigationName = SwipeVideoFeedViewModel.trackingInfo.trackNavigationName,
            viewTrackingName = SwipeVideoFeedViewModel.trackingInfo.viewTrackingName,
            incrementPropertyName = SwipeVideoFeedViewModel.trackingInfo.incrementPropertyName,
            logNavigationEventName = SwipeVideoFeedViewModel.trackingInfo.logNavigationEventName,
            extraEventInfo = SwipeVideoFeedViewModel.trackingInfo.extraEventInfo,
            mirrorTrackNavigationName = SwipeVideoFeedViewModel.trackingInfo.mirrorTrackNavigationName,
            payloadProvider = launchLtkWithPublisher?.let { pub -> { pub } },
            promotionIdProvider = launchPromotionId?.let { id -> { id } },
            positionProvider = { launchPosition },
        ),
        onPositionChange = ShowSwipeableVideoFeed.onFullScreenPositionChange(state, swipeMode),
    ) {
        override var state: MutableState<SwipeVideoFeedViewModel>? = state
    }

    // CreatorShopVM and CreatorShopScreen

    class CreatorShop(state: MutableState<CreatorShopVM>?) : Screen<CreatorShopVM>(
        name = "publisher",
        state = state,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            if (state != null) {
                // This runs on every recomposition, so the current view is set again each time the
                // content redraws, using the creator value at that moment.
                ViewTracking.setCurrentView("publisher", state.value.creator.value)
                CreatorShopScreen(state.value)
            }
        },
        trackingInfo = CreatorShopVM.trackingInfo,
        onPositionChange = { position, key ->
            when (position) {
                // The key is removed from the backstack here, so the creator shop view model can
                // release its resources. Any other position change keeps it alive.
                PositionChange.REMOVED -> {
                    state?.value?.dispose()
                }

                else -> {
                }
            }
        }
    ) {
        override var state: MutableState<CreatorShopVM>? = state
    }

    class SearchResults(val host: GlobalSearchScreenHost) : Screen<Unit>(
        name = "SearchResults",
        state = null,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Search,
        content = { ShowSearchResultsScreen(host) },
        trackingInfo = TrackingInfo(
            trackNavigationName = "/page/search-results",
            viewTrackingName = "search-results",
            incrementPropertyName = "search-results",
            logNavigationEventName = "search-results",
        ),
    )


    class EditProfile(state: MutableState<EditProfileScreenVM>?) : Screen<EditProfileScreenVM>(
        name = "edit_profile",
        state = state,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            if (state != null) {
                EditProfileScreen(state.value)
            }
        },
        trackingInfo = TrackingInfo(
            trackNavigationName = "/page/publish/edit-profile",
            viewTrackingName = "edit_profile",
            incrementPropertyName = "edit_profile",
            logNavigationEventName = "edit_profile",
        ),
    ) {
        override var state: MutableState<EditProfileScreenVM>? = state
    }

    // ProductCards

    class Wishlist(state: MutableState<WishlistDataVM>?) : Screen<WishlistDataVM>(
        name = "wish-list",
        state = state,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = { if (state != null) ShowWishlistScreen(state) },
        trackingInfo = WishlistDataVM.trackingInfo
    ) {
        override var state: MutableState<WishlistDataVM>? = state
    }

    // The screen's back action routes through the app-wide backstack rather than through this
    // key's onBack.
    class ShopAllProducts(val item: CreatorVideoVM, val ltkWithPublisher: LtkWithPublisher) : Screen<Unit>(
        name = "ShopAllProducts",
        state = null,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = {
            ShopAllProductsScreen(item, ltkWithPublisher, onClose = { Backstack.onAppBack() })
        },
        containerColor = mutableStateOf(Color.White),
        showBottomNavBar = mutableStateOf(false),
        hideSystemUI = mutableStateOf(false),
        trackingInfo = TrackingInfo(
            trackNavigationName = "/page/shop-all-products",
            viewTrackingName = "shop-all-products",
            incrementPropertyName = "shop-all-products",
            logNavigationEventName = "shop-all-products",
        ),
    )

    class ProductCard(state: MutableState<ProductCardVM>?) : Screen<ProductCardVM>(
        name = "ProductCardScreen",
        state = state,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = { if (state != null) ShowProductCardScreen(state) },
        trackingInfo = ProductCardVM.trackingInfo
    ) {
        override var state: MutableState<ProductCardVM>? = state
    }

    // columns defaults to 2, giving a two-column grid when the caller does not say otherwise.
    class ProductsGrid(val productItemVMs: List<ProductItemVM>, val columns: Int = 2, val title: String = "") : Screen<Unit>(
        name = "ProductsGridScreen",
        state = null,
        onBack = { false },
        metadata = fadeInFadeOutSpringy(),
        tabScreen = TabScreen.Feed,
        content = { ShowProductsGridScreen(productItemVMs, columns, title) },
        trackingInfo = ProductsGridVM.trackingInfo,
    )
}
