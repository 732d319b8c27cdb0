package com.cyrorio.liketoknowit.appeventtracking

import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.shopnow.ShopNow
import com.cyrorio.liketoknowit.enums.FavoriteProductsSortBy
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter
import com.cyrorio.liketoknowit.utilities.DeeplinkSource
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import timber.log.Timber

// Builds and logs analytics events for favorites, coachmarks, profiles, comments,
// onboarding and creator collections.
object EventTrackingManager : KoinComponent {

    fun favoriteProductEvent(
        eventName: String?,
        publisher: Publisher?,
        wish: Wish?,
        brazeEventName: String?,
        source: ShopNow.Source,
        isAPriceDrop: Boolean,
        ctaText: String,
        productImageCount: Int = 0,
        hasShippingPolicy: Boolean = false,
        hasReturnPolicy: Boolean = false,
        hasTOSPolicy: Boolean = false,
        hasContactPolicy: Boolean = false,
        hasPrivacyPolicy: Boolean = false,
        hasSizeChart: Boolean = false,
        selectedQuantity: Int = 1,
        searchQuery: String = ""
    ): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        // Anything other than an explicit true, including a null publisher, profile or follow
        // state, is logged as the string "false". The value is a string, not a JSON boolean.
        eventProperties.put("is-following", if (publisher?.profile?.followerFlow?.isFollowing?.value == true) "true" else "false")
        Timber.d("IS_FOLLOWING_EVENT_PROPERTY: ${eventProperties["is-following"]}")

        // Only the product-details and checkout-start pages carry the Shopify platform tag and the
        // policy, image-count and size-chart flags. Quantity is added for checkout-start alone.
        if (eventName == "/page/product-details" || eventName == "/page/product-details/checkout-start") {
            eventProperties.put("ltk-direct-platform", "shopify")
            eventProperties.put("product-image-count", productImageCount)
            eventProperties.put("has-shipping-policy", hasShippingPolicy)
            eventProperties.put("has-return-policy", hasReturnPolicy)
            eventProperties.put("has-tos-policy", hasTOSPolicy)
            eventProperties.put("has-privacy-policy", hasPrivacyPolicy)
            eventProperties.put("has-contact-policy", hasContactPolicy)
            eventProperties.put("has-size-chart", hasSizeChart)
            if (eventName == "/page/product-details/checkout-start") eventProperties.put("quantity", selectedQuantity)
        }

        when (eventName) {
            "/page/product-details", "/product-browser", "/product-browser-image", "/page/product-details/checkout-start" -> {
                // The favorites-search source applies only to the two product-browser events, and
                // only when a search query is present. An empty query, which is the default,
                // leaves the source key unset.
                if (searchQuery.isNotEmpty() && (eventName == "/product-browser" || eventName == "/product-browser-image")) {
                    eventProperties.put("source", "favorites-search")
                }
                if (eventName == "/product-browser" || eventName == "/product-browser-image") {
                    val products = wish?.product
                    val productReleaseDate = products?.productDetails?.backInStockDate
                    // A product counts as back in stock for one week (604800000 ms) after its restock date.
                    val isBackInStock = !productReleaseDate.isNullOrEmpty() &&
                        System.currentTimeMillis() <= DateFormatter.getTimeInMills(
                            productReleaseDate,
                            DateFormat.WISH_COUNT_DATE_FORMAT
                        ) + 604800000L &&
                        wish?.product?.productDetails?.available == true
                    eventProperties.put("back-in-stock", isBackInStock)
                }
                // The advertiser name is recorded only when the current tab is the deals main page
                // and the event is a product-browser event. A missing retailer name is logged as
                // an empty string.
                if (ViewTracking.getCurrentTab() == "deals-main-page" && (eventName == "/product-browser" || eventName == "/product-browser-image")) {
                    eventProperties.put("advertiser-name", wish?.product?.retailerDisplayName ?: "")
                }
                // Any ctaText other than these three values adds no cta key. "buy-now-on-ltk" and
                // "view-product-details" also set the Shopify platform tag, which overwrites
                // nothing because the value is the same one.
                when (ctaText) {
                    "buy-now-on-ltk" -> {
                        eventProperties.put("cta", "buy-now-on-ltk")
                        eventProperties.put("ltk-direct-platform", "shopify")
                    }
                    "shop-now" -> {
                        eventProperties.put("cta", "shop-now")
                    }
                    "view-product-details" -> {
                        eventProperties.put("cta", "view-product-details")
                        eventProperties.put("ltk-direct-platform", "shopify")
                    }
                }
                val description = wish?.product?.productReviews?.description
                // A null or empty review description records false, so the key is present on every
                // event in this branch.
                if (!(description == null || description.isEmpty())) eventProperties.put(
                    "has-creator-product-review-text",
                    true
                ) else eventProperties.put("has-creator-product-review-text", false)
                val attributes = wish?.product?.productReviews?.attributes
                // Requires more than one attribute to count as a fit review. A single attribute,
                // or none, records false.
                if ((attributes?.size ?: 0) > 1) eventProperties.put(
                    "has-creator-product-review-fit",
                    true
                ) else eventProperties.put("has-creator-product-review-fit", false)

                // The price-drop flag is sent only for the old product card source. Other sources
                // omit the key rather than send false.
                if (source == ShopNow.Source.OLD_PRODUCT_CARD) eventProperties.put(
                    "has-price-drop",
                    isAPriceDrop
                )
            }
        }
        // Runs after all the page-specific keys are set, so any key it writes with the same name
        // replaces the earlier value.
        favoriteProductBasicAttributes(publisher, wish, eventProperties)

        // A null eventName skips logging entirely, but the properties are still built and still
        // returned to the caller.
        eventName?.let { Eventing.logEvent(it, eventProperties) }
        // The result is a Pair of (event name, properties) and either the Braze call's result or
        // null. When brazeEventName is null, nothing is sent to Braze and the event is logged only
        // through Eventing.logEvent.
        return if (brazeEventName != null) Pair(
            Pair(eventName, eventProperties),
            Eventing.brazeEventing.logBrazeEvent(brazeEventName, eventProperties)
        ) else Pair(
            Pair(eventName, eventProperties),
            null
        )
    }

    fun favoriteProductsWithPriceDrop(count: Int): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("products-with-price-drop", count)
        Eventing.logEvent("favorites-loaded", eventProperties)
        return Pair("favorites-loaded", eventProperties)
    }
    fun favoritePostBasicAttributes(ltk: Ltk?, eventProperties: JSONObject) {
        try {
            // A null Ltk or a null id is recorded as "<unknown>", so the key is always present.
            eventProperties.put("ltk-id", ltk?.id ?: "<unknown>")
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
    }

    fun favoritePostEvent(eventName: String, ltk: Ltk?): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        favoritePostBasicAttributes(ltk, eventProperties)
        Eventing.logEvent(eventName, eventProperties)
        return Pair(eventName, eventProperties)
    }

    fun favoriteMyListBasicAttributes(list: WishCollection?, eventProperties: JSONObject) {
        try {
            // A missing collection, id or name is recorded as "<unknown>".
            eventProperties.put("wish-collection-id", list?.id ?: "<unknown>")
            eventProperties.put("wish-collection-name", list?.getName() ?: "<unknown>")
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
    }

    fun favoriteMyListEvent(eventName: String, list: WishCollection?): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        favoriteMyListBasicAttributes(list, eventProperties)
        Eventing.logEvent(eventName, eventProperties)
        return Pair(eventName, eventProperties)
    }

    fun favoriteProductsSortChanged(to: FavoriteProductsSortBy): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("favorite-product-sort-by", to.value)
        eventProperties.put("favorite-product-asc-desc", to.ascDesc)
        Eventing.logEvent("/page/favorite-sorting-controller", eventProperties)
        return Pair("/page/favorite-sorting-controller", eventProperties)
    }

    private fun getCoachMarkDisplayedEventName(cmUniqueName: String): String {
        // Unknown coachmark names map to an empty string, and that empty name is still passed on
        // to logEvent.
        return when (cmUniqueName) {
            "HomeActivityFavoritesTabCoachMark" -> "/coachmark-favorites-intro-displayed"
            "FavoritesContainerFragmentProductsPillCoachMark" -> "/coachmark-favorite-products-bubble-displayed"
            "FavoritesContainerFragmentMyListsPillCoachMark" -> "/coachmark-favorite-my-lists-bubble-displayed"
            "FavoritesContainerFragmentPostsPillCoachMark" -> "/coachmark-favorite-posts-bubble-displayed"
            "postsAndPublisherViewerFragmentsCoachMark" -> {
                "/coachmark-post-shop-follow-button-displayed"
            }
            else -> ""
        }
    }

    private fun getCoachMarkDismissedEventName(cmUniqueName: String): String {
        // Unknown coachmark names map to an empty string, matching the displayed-event lookup
        // above.
        return when (cmUniqueName) {
            "HomeActivityFavoritesTabCoachMark" -> "/coachmark-favorites-intro-dismissed"
            "FavoritesContainerFragmentProductsPillCoachMark" -> "/coachmark-favorite-products-bubble-dismissed"
            "FavoritesContainerFragmentMyListsPillCoachMark" -> "/coachmark-favorite-my-lists-bubble-dismissed"
            "FavoritesContainerFragmentPostsPillCoachMark" -> "/coachmark-favorite-posts-bubble-dismissed"
            "postsAndPublisherViewerFragmentsCoachMark" -> {
                "/coachmark-post-shop-follow-button-dismissed"
            }
            else -> ""
        }
    }

    fun coachmarkDisplayedEvent(cmUniqueName: String): Any {
        val eventName = getCoachMarkDisplayedEventName(cmUniqueName)
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        Eventing.logEvent(eventName, eventProperties)
        return Pair(eventName, eventProperties)
    }

    fun coachmarkDismissedEvent(cmUniqueName: String): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        val eventName = getCoachMarkDismissedEventName(cmUniqueName)
        Eventing.logEvent(eventName, eventProperties)
        return Pair(eventName, eventProperties)
    }

    fun productCardPivotEvent(resultsCount: Int, indexUsed: String, abTestId: String) {
        // Logs the activate action first, then the results-count event for the same pivot.
        Eventing.logEventAction("/product-card/open/pivot/activate")
        productCardResultsCountEvent(resultsCount, indexUsed, abTestId)
    }

    fun productCardResultsCountEvent(resultsCount: Int, indexUsed: String, abTestId: String): Any {
        val eventProperties = JSONObject()
        try {
            // Reports one less than the count passed in, so a resultsCount of 5 is logged as 4 and
            // a count of 0 is logged as -1.
            eventProperties.put("results-count", (resultsCount - 1))
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/product-card/open/pivot/results-count", eventProperties)
        return Pair("/product-card/open/pivot/results-count", eventProperties)
    }

    fun profileBlocked(profile: ProfileLegacy): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("publisher-id", profile.id)
        eventProperties.put("display-name", profile.displayName)
        eventProperties.put("event-source", "android ltk")
        Eventing.logEvent("profile-blocked", eventProperties)
        return Pair("profile-blocked", eventProperties)
    }

    fun commentFlag(postId: String?, commentId: String?, flaggedCommentUserId: String?): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("post-id", postId ?: "")
        eventProperties.put("comment-id", commentId ?: "")
        eventProperties.put("flagged-comment-user-id", flaggedCommentUserId ?: "")
        eventProperties.put("event-source", "android ltk")
        Eventing.logEvent("flag-comment", eventProperties)
        return Pair("flag-comment", eventProperties)
    }

    fun shopperProfileReported(postId: String?, commentId: String?, flaggedCommentUserId: String?): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("post-id", postId ?: "")
        eventProperties.put("comment-id", commentId ?: "")
        eventProperties.put("flagged-comment-user-id", flaggedCommentUserId ?: "")
        eventProperties.put("event-source", "android ltk")
        Eventing.logEvent("shopper-profile-reported", eventProperties)
        return Pair("shopper-profile-reported", eventProperties)
    }

    fun shopperProfileBlocked(postId: String?, commentId: String?, blockedBy: String?): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("post-id", postId ?: "")
        eventProperties.put("comment-id", commentId ?: "")
        eventProperties.put("blocked-by", blockedBy ?: "")
        eventProperties.put("event-source", "android ltk")
        Eventing.logEvent("shopper-profile-blocked", eventProperties)
        return Pair("shopper-profile-blocked", eventProperties)
    }

    fun profileUnblocked(profile: ProfileLegacy): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("publisher-id", profile.id)
        eventProperties.put("display-name", profile.displayName)
        eventProperties.put("event-source", "android ltk")
        Eventing.logEvent("profile-unblocked", eventProperties)
        return Pair("profile-unblocked", eventProperties)
    }

    fun allProfilesUnblocked(profiles: List<String>): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        for ((index: Int, id: String) in profiles.withIndex()) {
            // Keys are numbered from 1 in list order, for example "publisher-id_1" and
            // "publisher-id_2". An empty list adds no publisher keys, but the event is still
            // logged.
            eventProperties.put("publisher-id_${index.plus(1)}", id)
        }
        eventProperties.put("event-source", "android ltk")
        Eventing.logEvent("all-profiles-unblocked", eventProperties)
        return Pair("all-profiles-unblocked", eventProperties)
    }

    fun deeplink(isSuccess: Boolean, deeplink: String?, reason: String? = null): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        // The deeplink-source key is added only when a source is available.
        DeeplinkSource.getDeeplinkSource()?.let {
            eventProperties.put("deeplink-source", it)
        }
        eventProperties.put("event-source", "android ltk")
        // org.json's put with a null value removes the key, so a null deeplink leaves out the url.
        eventProperties.put("url", deeplink)
        eventProperties.put("failed", !isSuccess)
        // The reason is attached only on failure, and a null reason leaves the key out.
        if (!isSuccess) eventProperties.put("reason", reason)
        Eventing.logEvent("/deeplink", eventProperties)
        // Unlike the other events here, deeplink events always go to Braze as well.
        Eventing.brazeEventing.logBrazeEvent("/deeplink", eventProperties)
        return Pair("/deeplink", eventProperties)
    }

    fun videoMuteUnmute(isMuted: Boolean): Any {
        val eventName = if (isMuted) "/video/mute" else "/video/unmute"
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("event-source", "android ltk")
        Eventing.logEvent(eventName, eventProperties)
        return Pair(eventName, eventProperties)
    }

    fun onboardingFeedScreenNextButton(favorited: Int, postsShown: Int): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("event-source", "android ltk")
        eventProperties.put("favorites-selected", favorited)
        eventProperties.put("posts-viewed", postsShown)
        Eventing.logEvent("/onboarding/onboard-post-feed/next", eventProperties)
        return Pair("/onboarding/onboard-post-feed/next", eventProperties)
    }

    fun onBoardingFeedScreenSkipButton(favorited: Int): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("event-source", "android ltk")
        eventProperties.put("favorites-selected", favorited)
        Eventing.logEvent("/onboarding/post-feed/skip", eventProperties)
        return Pair("/onboarding/post-feed/skip", eventProperties)
    }

    fun onboardingCreatorMatching(eventName: String, creatorId: String, creatorHandle: String): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("event-source", "android ltk")
        eventProperties.put("creator-id", creatorId)
        eventProperties.put("creator-handle", creatorHandle)
        Eventing.logEvent(eventName, eventProperties)
        return Pair(eventName, eventProperties)
    }

    fun creatorCollectionsViewAll(publisher: Publisher) {
        val eventProperties = JSONObject()
        // A JSONException stops the remaining puts, but the event is still logged with whatever
        // properties were already set.
        try {
            basicAttributes(eventProperties)
            eventProperties.put("publisher-id", publisher.profile.id)
            eventProperties.put("display-name", publisher.profile.displayName)
            eventProperties.put("event-source", "android ltk")
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/page/publisher/view-all-creator-collections", eventProperties)
    }

    fun singleCollectionViewAll(collectionTitle: String, numberOfLtks: Int, publisher: Publisher, source: String, referrerOverride: String? = null) {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("publisher-id", publisher.profile.id)
            eventProperties.put("display-name", publisher.profile.displayName)
            eventProperties.put("source", source)
            eventProperties.put("title", collectionTitle)
            eventProperties.put("ltkcount", numberOfLtks)
            eventProperties.put("event-source", "android ltk")
            // The referrer key is sent only when an override is given. Otherwise no referrer is
            // set here.
            if (referrerOverride != null) eventProperties.put("referrer", referrerOverride)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/page/creator-collection-details", eventProperties)
    }

    fun creatorCollections(numberOfLtks: Int, publisher: Publisher, source: String) {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("publisher-id", publisher.profile.id)
            eventProperties.put("display-name", publisher.profile.displayName)
            eventProperties.put("source", source)
            eventProperties.put("ltkcount", numberOfLtks)
            eventProperties.put("event-source", "android ltk")
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/page/creator-collection", eventProperties)
    }

}
