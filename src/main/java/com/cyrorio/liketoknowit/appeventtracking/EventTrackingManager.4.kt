package com.cyrorio.liketoknowit.appeventtracking

import android.net.Uri
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.shopnow.ShopNow
import com.cyrorio.liketoknowit.productcard.CarouselData
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import timber.log.Timber
import java.util.Locale

// Builds and logs analytics events for wish collections, add-to-collection, single LTK views,
// search results, search term selection, product carousels and shop-now digital products.
class EventTrackingManager : KoinComponent {

    fun wishCollectionEdit(displayName:String?,id:String?) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("referrer", ViewTracking.previousView)
            eventProperties.put("root-referrer", ViewTracking.getCurrentTab())
            eventProperties.put("wish-collection-display-name", displayName)
            eventProperties.put("wish-collection-id", id)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        // The event is logged even if a put failed. A null display name or id leaves that key out,
        // because put with null removes it.
        Eventing.logEvent("/page/edit-list", eventProperties)
    }
    fun addToCollection(productId:String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("referrer", ViewTracking.previousView)
            eventProperties.put("root-referrer", ViewTracking.getCurrentTab())
            // product id
            eventProperties.put("product-id", productId)

        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/page/wish-add-to-collection", eventProperties)
    }
    private fun addGiftGuideInfo(eventProperties:JSONObject,isGiftGuide:Boolean,title: String?){
        eventProperties.put("is-gift-guide", isGiftGuide)

        // Both a null title and an empty title give false.
        val hasTitleCheck = !title.isNullOrEmpty()
        eventProperties.put("has-title", hasTitleCheck)
    }


    fun selectLtk(
        ltkWithPublisher: LtkWithPublisher?,
        referrer: String?,
        type: String,
        isGiftGuide: Boolean,
        searchTerm: String?,
        searchType: String?,
        resultsIndex: Int?,
        aspectRatio: String,
        productRetailerName: String = ""
    ): Any {
        if (ltkWithPublisher != null) {
            val eventProperties = JSONObject()
            // The basic attributes are put first, so any of the same keys written below replace
            // them.
            basicAttributes(eventProperties)

            // A null referrer is skipped here, which leaves whatever referrer the basic attributes
            // set.
            referrer?.let { eventProperties.put("referrer", it) }
            try {
                // The advertiser name is sent only on the deals tab. With the default argument it
                // is an empty string.
                if(ViewTracking.getCurrentTab() == "deals-main-page")
                {
                    eventProperties.put("advertiser-name", productRetailerName)
                }
                var hasVipPriceCheck = false
                var hasBackInStockCheck = false
                var hasOutOfStock = false

                ltkWithPublisher.products?.let {
                    for (product in it) {
                        if (product.productDetails?.priceDropDate != null && product.productDetails?.priceDropDate?.isNotEmpty()!!) {
                            if(product.productDetails?.available == true) {
                                hasVipPriceCheck = true
                            }
                        }
                        if (product.productDetails?.backInStockDate != null && product.productDetails?.backInStockDate?.isNotEmpty()!!){
                            // The back-in-stock date is parsed with the wish-count date format.
                            // The badge counts for one week after that date: 86400 × 1000 × 7 =
                            // 604,800,000 ms added to the parsed time.
                            val time = DateFormatter.getTimeInMills(product.productDetails?.backInStockDate, DateFormat.WISH_COUNT_DATE_FORMAT)
                            // Add one week worth of milliseconds to the time
                            val inOneWeek = time + (86400L * 1000 * 7)

                            // If right now is later, then the diff is positive and the item expired
                            val diffTime = System.currentTimeMillis() - inOneWeek
                            // A difference of exactly zero still falls inside the week, so the
                            // boundary instant counts as back in stock.
                            if (diffTime <= 0) {
                                // It hasn't expired. Only count it as back in stock if it is currently available.
                                if(product.productDetails?.available == true) {
                                    hasBackInStockCheck = true
                                }
                            }
                        }
                        // Only an explicit false marks the LTK out of stock. A product with null
                        // availability sets none of the three flags, because price-drop and
                        // back-in-stock both require available == true.
                        if(product.productDetails?.available == false)
                        {
                            hasOutOfStock = true
                        }
                    }
                }
                eventProperties.put("price-drop", hasVipPriceCheck)
                eventProperties.put("back-in-stock", hasBackInStockCheck)
                eventProperties.put("out-of-stock", hasOutOfStock)
                addGiftGuideInfo(eventProperties,isGiftGuide,ltkWithPublisher.ltk.title)

                eventProperties.put("ltk-id", ltkWithPublisher.ltk.id)
                // JSONObject.put with a null value removes the key, so a missing publisher leaves
                // "publisher-id" out of the event.
                val publisherId = ltkWithPublisher.publisher?.profile?.id
                eventProperties.put("publisher-id", publisherId)
                eventProperties.put("root-referrer", ViewTracking.getCurrentTab())
                // Counts the LTK's productIds, not the products list scanned above, so the two can
                // differ.
                eventProperties.put("product-count", ltkWithPublisher.ltk.productIds?.count() ?: 0)
                eventProperties.put("type", type)
                eventProperties.put("aspect-ratio", aspectRatio)
                // Any null link in the publisher, profile or follower chain yields false. The
                // value is stored as the string "true" or "false", not as a JSON boolean.
                val isFollowing = ltkWithPublisher.publisher?.profile?.followerFlow?.isFollowing?.value == true
                eventProperties.put("is-following", isFollowing.toString())
                Timber.d("IS_FOLLOWING_EVENT_PROPERTY: ${eventProperties.get("is-following")}")

                // && binds tighter than ||. "source" is added when the referrer is null and the
                // previous view was "home-feed", or when the referrer is exactly "home-feed".
                if (referrer == null && ViewTracking.previousView == "home-feed" ||
                        referrer == "home-feed") {
                    eventProperties.put("source", ViewTracking.source)
                }

                // All three referring-search keys are written together or not at all. An empty
                // term or type counts as absent, so a search with a null index adds none of them.
                if (searchTerm?.isNotEmpty() == true
                        && searchType?.isNotEmpty() == true
                        && resultsIndex != null) {
                    eventProperties.put("referring-search", searchTerm)
                    eventProperties.put("referring-search-keyword-type", searchType)
                    eventProperties.put("referring-list-index", resultsIndex)
                }

            } catch (e: JSONException) {
                Timber.e(e, "${e.cause}")
            }
            Eventing.logEvent("/page/single-ltk", eventProperties)
            // Returns the same name and properties that were just logged, so callers can inspect
            // what was sent.
            return Pair("/page/single-ltk", eventProperties)
        }
        // A null LTK logs nothing and returns an empty event name with empty properties.
        return Pair("", JSONObject())
    }

    /**
     * A null or empty term logs nothing.
     */
    fun ltkSearchResults(searchTerm: String?, type:String?, depth: Int) {
        val eventProperties = JSONObject()
        @Suppress("SENSELESS_COMPARISON")
        if (searchTerm != null && searchTerm.isNotEmpty()) {
            try {
                // The referrer and root-referrer are fixed values here rather than read from
                // ViewTracking.
                eventProperties.put("referrer", "search")
                eventProperties.put("root-referrer", "search/ltk-keyword")
                eventProperties.put("search-keyword-type", "other")
                eventProperties.put("search-string", searchTerm)
                eventProperties.put("type", type)
                eventProperties.put("view-depth", depth)
            } catch (e: JSONException) {
                Timber.e(e, "${e.cause}")
            }
            Eventing.logEvent("ltk-search-results", eventProperties)
        }
    }

    fun selectSuggestedSearchTerm(searchTerm: String?) {
        val eventProperties = JSONObject()
        @Suppress("SENSELESS_COMPARISON")
        if (searchTerm != null && searchTerm.isNotEmpty()) {
            try {
                eventProperties.put("search-string", searchTerm)
            } catch (e: JSONException) {
                Timber.e(e, "${e.cause}")
            }
            Eventing.logEvent("/ltk-keyword-search/select/suggested", eventProperties)
        }
    }
    fun selectRecentlySearched(searchTerm: String?) {
        val eventProperties = JSONObject()
        @Suppress("SENSELESS_COMPARISON")
        if (searchTerm != null && searchTerm.isNotEmpty()) {
            try {
                eventProperties.put("search-string", searchTerm)
            } catch (e: JSONException) {
                Timber.e(e, "${e.cause}")
            }

            Eventing.logEvent("/ltk-keyword-search/select/recent", eventProperties)
        }
    }

    fun selectSearchTerm(searchTerm: String?) {
        val eventProperties = JSONObject()
        @Suppress("SENSELESS_COMPARISON")
        if (searchTerm != null && searchTerm.isNotEmpty()) {
            try {
                eventProperties.put("search-string", searchTerm)
            } catch (e: JSONException) {
                Timber.e(e, "${e.cause}")
            }

            Eventing.logEvent("/ltk-keyword-search/select/button", eventProperties)
        }
    }

    // Replaces the creator collection details page referrer with "creator-collection-details"
    private fun productCarouselReferrerFilter(eventProperties: JSONObject) {
        try {

                // get throws JSONException when there is no "referrer" key. The catch below
                // swallows it and leaves the properties unchanged.
                val referrer = eventProperties.get("referrer") as? String
                if (referrer != null) {
                    if (with(KotlinExtensions) { referrer.eq("/page/creator-collection-details") }) {
                        eventProperties.put("referrer", "creator-collection-details")
                    }
                }

        } catch (e: Exception) {
            // Do Nothing
        }
    }
    // "advertiser-name" is added to the event when the current tab is the deals page
    fun productCarouselOpenReviewsEvent(carouselData: CarouselData,event:String, hasPriceDrop: Boolean?,from:String = "type=product-image",ctaText: String = "",retailerDisplayName :String = "" , backInStockBadge :Boolean = false):Any{
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            // The badge, advertiser and CTA fields are added only for the open event. Every other
            // event gets just the common fields.
            if(event == "/product-modal/open")
            {
                // "back-in-stock-badge" marks whether or buy-it-again badge was present.
                // CTA/cta can be missing and optional
                // CTA/cta "buy-now-on-ltk", "view-product-details" or "shop-now"
                // "ltk-direct-platform" "shopify"
                eventProperties.put("back-in-stock-badge", backInStockBadge)

                if(ViewTracking.getCurrentTab() == "deals-main-page")
                {
                    eventProperties.put("advertiser-name", retailerDisplayName)
                }

                // Any other ctaText, including the default empty string, adds no "cta" key. Only
                // the two LTK-direct CTAs add the platform.
                when(ctaText)
                {
                    "buy-now-on-ltk" -> {
                        eventProperties.put("cta","buy-now-on-ltk")
                        eventProperties.put("ltk-direct-platform","shopify")
                    }
                    "view-product-details"->{
                        eventProperties.put("cta","view-product-details")
                        eventProperties.put("ltk-direct-platform","shopify")
                    }
                    "shop-now" -> {
                        eventProperties.put("cta","shop-now")
                    }
                }

            }

            eventProperties.put("type", from)
            // Network and type are written only as a pair, lowercased with the device's default
            // locale.
            if (carouselData.likeNetwork.isNotEmpty() && carouselData.likeType.isNotEmpty()) {
                eventProperties.put("like-network", carouselData.likeNetwork.toLowerCase(Locale.getDefault()))
                eventProperties.put("like-type", carouselData.likeType.toLowerCase(Locale.getDefault()))
            }
            if(carouselData.searchTerm.isNotEmpty() && carouselData.searchType.isNotEmpty()){
                eventProperties.put("referring-search" , carouselData.searchTerm)
                eventProperties.put("referring-search-keyword-type" , carouselData.searchType)
                eventProperties.put("referring-list-index" , carouselData.searchIndex)
            }

            val productCount  = carouselData.products?.products?.count() ?: 0
            // With no products, both review flags are left out entirely rather than set to false.
            if(productCount > 0)
            {
                // The last product matching the carousel's product id supplies the reviews
                val product = carouselData.products?.products!!.let { prod ->
                    prod.findLast{ it.id == carouselData.productId}
                }
                val reviewText = product?.productReviews?.description

                if(product  != null && !reviewText.isNullOrEmpty())
                {
                    eventProperties.put("has-creator-product-review-text",true)
                } else {
                    eventProperties.put("has-creator-product-review-text",false)
                }
                val size = product?.productReviews?.attributes?.count() ?: 0
                // More than one review attribute is required, so a review with a single attribute
                // reports false for fit.
                if (size > 1)
                {
                    eventProperties.put("has-creator-product-review-fit",true)
                } else {
                    eventProperties.put("has-creator-product-review-fit",false)
                }
            }
            // A null hasPriceDrop removes the key instead of sending false.
            eventProperties.put("has-price-drop", hasPriceDrop)
            eventProperties.put("ltk-id", carouselData.ltkId)
            eventProperties.put("product-count", carouselData.productCount)
            eventProperties.put("publisher-id", carouselData.publisherId)
        } catch (e: JSONException) {
            // An exception here stops filling the properties partway through. Keys already put
            // stay, and the event below is still logged with them.
            Timber.e(e, "JSon or NPE exception in carouselData")
        } catch (e: NullPointerException) {
            Timber.e(e, "JSon or NPE exception in carouselData")
        }
        // This logs even when building the properties failed, so the properties can be partial.
        Eventing.logEvent(event, eventProperties)
        return Pair(event,eventProperties)
    }

    fun shopNowDigitalProduct(productUri: Uri, landingPageUri: Uri, productDescription: String, reasons: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("referrer",ViewTracking.previousView)
            // Unlike the other events, the root referrer here is the current view, not the current
            // tab, and it also fills "page".
            eventProperties.put("root-referrer",ViewTracking.currentView)
            eventProperties.put("page",ViewTracking.currentView)
            eventProperties.put("product-image",productUri.toString())
            eventProperties.put("hyperlink",landingPageUri.toString())
            eventProperties.put("product-name",productDescription)
            eventProperties.put("reasons",reasons)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/application/shop-now-digital-product", eventProperties)
    }

    fun productCarouselEvent(carouselData: CarouselData,event:String,source:ShopNow.Source= ShopNow.Source.NA,isAPriceDrop:Boolean = false,from:String = "type=product-image"
                             ,ctaText: String = ""
                             ,retailerDisplayName :String = ""
                             ,backInStockBadge :Boolean = false):Any {

        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("type", from)
            // Only the swipe event gets the badge, advertiser and CTA fields. Other events get
            // just the common fields.
            when(event){
                "/product-modal/page/swipe" -> {
                    // "back-in-stock-badge" marks whether or buy-it-again badge was present.
                    // CTA/cta can be missing and optional
                    // CTA/cta "buy-now-on-ltk", "view-product-details" or "shop-now"
                    // "ltk-direct-platform" "shopify"
                    eventProperties.put("back-in-stock-badge", backInStockBadge)

                    if(ViewTracking.getCurrentTab() == "deals-main-page")
                    {
                        eventProperties.put("advertiser-name", retailerDisplayName)
                    }

                    when(ctaText)
                    {
                        "buy-now-on-ltk" -> {
                            eventProperties.put("cta","buy-now-on-ltk")
                            eventProperties.put("ltk-direct-platform","shopify")
                        }
                        "view-product-details"->{
                            eventProperties.put("cta","view-product-details")
                            eventProperties.put("ltk-direct-platform","shopify")
                        }
                        "shop-now" -> {
                            eventProperties.put("cta","shop-now")
                        }
                    }
                }
            }
            if(carouselData.likeNetwork.isNotEmpty() && carouselData.likeType.isNotEmpty()) {
                eventProperties.put("like-network", carouselData.likeNetwork.toLowerCase(Locale.getDefault()))
                eventProperties.put("like-type", carouselData.likeType.toLowerCase(Locale.getDefault()))
            }

            if(carouselData.searchTerm.isNotEmpty() && carouselData.searchType.isNotEmpty()){
                eventProperties.put("referring-search" , carouselData.searchTerm)
                eventProperties.put("referring-search-keyword-type" , carouselData.searchType)
                eventProperties.put("referring-list-index" , carouselData.searchIndex)
            }
            // The price-drop flag here is a non-null Boolean that defaults to false, so the key is
            // always present.
            eventProperties.put("has-price-drop", isAPriceDrop)
            eventProperties.put("ltk-id", carouselData.ltkId)
            eventProperties.put("product-count", carouselData.productCount)
            eventProperties.put("publisher-id", carouselData.publisherId)
        } catch (e: JSONException) {
            Timber.e(e, "JSon or NPE exception in carouselData")
        } catch (e: NullPointerException) {
            Timber.e(e, "JSon or NPE exception in carouselData")
        }
        Eventing.logEvent(event, eventProperties)
        return Pair(event, eventProperties)
    }
}
