package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.FragmentType
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.entityclasses.schemas.postpromotionevent.PostPromotion
import com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.entityclasses.schemas.productevent.ProductEventProductObject
import com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.model.PostImpressionEvent
import com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.model.ProductEntity
import com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.model.ProductImpressionEvent
import com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.model.SnowplowTrackingEvent
import com.cyrorio.liketoknowit.appeventtracking.interfaces.EventingAdapterAPI
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductImageVM
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.mappers.toLegacyLtkWithPublisher
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.event.AbstractEvent
import com.snowplowanalytics.snowplow.event.ListItemView
import com.snowplowanalytics.snowplow.event.ScreenView
import com.snowplowanalytics.snowplow.event.ScrollChanged
import com.snowplowanalytics.snowplow.event.SelfDescribing
import com.snowplowanalytics.snowplow.event.Structured
import com.snowplowanalytics.snowplow.media.configuration.MediaTrackingConfiguration
import com.snowplowanalytics.snowplow.media.entity.MediaPlayerEntity
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import models.brands.response.brand.Brand
import models.searchservice.posts.ConsumerSearchPostsResponse
import org.joda.time.DateTime
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import java.util.UUID
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap
import common.extensions.KotlinExtensions.toDoubleOrZero

class SnowplowEventing : EventingAdapterAPI {

    val snowplowScreenView: MutableMap<String, SnowplowScreenViewType> = ConcurrentHashMap()

    // Dedupe sets for impression events. Insertion-ordered so the oldest entries are evicted
    // first once MAX_SENT_IMPRESSIONS_TRACKED is exceeded; the "drop if present" check and the
    // insert happen in the same critical section inside markSent. Cleared on user change.
    private val sentImpressionPostIds: LinkedHashSet<String> = LinkedHashSet()
    private val sentProductImpressionKeys: LinkedHashSet<String> = LinkedHashSet()

    /**
     * Records an outbound impression event ID atomically and returns whether the
     * entry is new. Returns `true` when the ID has not yet been sent this session,
     * `false` when it's a duplicate.
     *
     * INVARIANT: every insert must go through [markSent] so the set is locked and capped at
     * `MAX_SENT_IMPRESSIONS_TRACKED`.
     */
    private fun markImpressionSent(postId: String): Boolean =
        markSent(sentImpressionPostIds, postId)

    private fun markProductImpressionSent(key: String): Boolean =
        markSent(sentProductImpressionKeys, key)

    private fun unmarkImpressionSent(postId: String) {
        unmarkSent(sentImpressionPostIds, postId)
    }

    private fun unmarkProductImpressionSent(key: String) {
        unmarkSent(sentProductImpressionKeys, key)
    }

    private fun markSent(seen: LinkedHashSet<String>, key: String): Boolean {
        return synchronized(seen) {
            val isFirst = seen.add(key)
            while (seen.size > MAX_SENT_IMPRESSIONS_TRACKED) {
                seen.remove(seen.first())
            }
            isFirst
        }
    }

    private fun unmarkSent(seen: LinkedHashSet<String>, key: String) {
        synchronized(seen) {
            seen.remove(key)
        }
    }

    // The user id for which the impression dedupe sets were last cleared.
    private var lastGuardClearedForUserId: String? = UNSET_USER_ID_SENTINEL

    private val screenViewNeedsPromotionEntity = mapOf(
        "/page/single-ltk" to "post",
        "/page/product-set-details" to "product_set",
        "/page/gift-guide-details" to "gift_guide",
        "/page/creator-collection-details" to "collection",
        "/page/creator-collection" to "collection",
    )
    private val screenViewNeedsShopEntity = listOf("/page/publisher")
    private val promotionEntitySchema = "iglu:com.galnerel.commerce/promotion/jsonschema/1-0-1"
    private val shopEntitySchema = "iglu:com.galnerel.commerce/shop/jsonschema/1-0-1"

    /**
     * Sets the tracked user in Snowplow's Subject, then clears the impression-dedupe
     * sets when the logical user actually changes (login, logout, user swap), so each
     * set holds roughly one session's worth of items
     * (bounded further by [MAX_SENT_IMPRESSIONS_TRACKED] via [markSent]).
     */
    override fun setUser(userId: String?) {
        RsApplication.appBase.snowplow?.subject?.userId = userId
        if (userId != lastGuardClearedForUserId) {
            // Logical user changed, clear dedupe sets (see method KDoc).
            clearSentImpressionGuards()
            lastGuardClearedForUserId = userId
        }
    }

    private fun clearSentImpressionGuards() {
        synchronized(sentImpressionPostIds) { sentImpressionPostIds.clear() }
        synchronized(sentProductImpressionKeys) { sentProductImpressionKeys.clear() }
    }

    // =========================================================================================
    // SECTION: Snowplow helper functions
    // =========================================================================================

    /**
     * Entrypoint for typed events.
     *
     * Emits the given event to the Snowplow tracker if initialized and returns whether it was
     * tracked.
     */
    internal fun trackTypedEvent(event: SnowplowTrackingEvent): Boolean {
        val tracker = RsApplication.appBase.snowplow
        if (tracker == null) {
            Timber.w(
                "[SP-EVENT] trackTypedEvent dropped: tracker not initialized; schema=%s",
                event.schema,
            )
            return false
        }
        return try {
            val payload = event.toPayload()
            val selfDescribing = event.toSelfDescribing()
            tracker.track(selfDescribing)
            // Log the keys of the non-null payload values only.
            SnowplowEventLogger.selfDescribing(
                name = event::class.simpleName ?: "unknown",
                schema = event.schema,
                payloadKeys = payload.filterValues { it != null }.keys,
            )
            true
        } catch (th: Throwable) {
            // Never crash on tracking failure; log locally so the failure shows up in logcat.
            Timber.w(th, "[SP-EVENT] trackTypedEvent failed; schema=%s", event.schema)
            false
        }
    }

    override fun listEvent(index: Int, itemsCount: Int): Boolean {
        RsApplication.appBase.snowplow?.track(ListItemView(index, itemsCount))
        SnowplowEventLogger.listItem(index, itemsCount)
        return true
    }

    /**
     * The Snowplow Android tracker internally manages sending the screen view to their collector
     * service. This function simply hits the tracker, and Snowplow takes it from there. We format
     * the screen view consistent with our model.
     */
    override fun screenViewCompose(name: String) {
        if (snowplowScreenViewIsOk(name, SnowplowScreenViewType.COMPOSE)) {
            val screenViewEntities = createScreenView(name)
            val screenView = screenViewEntities.screenView
            Snowplow.defaultTracker?.track(screenView)
            SnowplowEventLogger.screenView(
                page = screenView.name,
                entities = screenView.entities.map { it.schemaOrUnknown() },
            )
        }
    }

    /**
     * Starts Snowplow media tracking for the player under the given id and returns that id.
     */
    override fun startMediaEventing(id: String, player: ExoPlayer, owner: LifecycleOwner): String {
        RsApplication.appBase.snowplow?.media?.startMediaTracking(
            MediaTrackingConfiguration(
                id = id,
                player = MediaPlayerEntity(
                    currentTime = null,

                    // ExoPlayer#getDuration() is negative (C.TIME_UNSET) until the duration is
                    // known; coerce to >= 0.
                    duration = player.duration.toDoubleOrZero().coerceAtLeast(0.0),
                ),
                session = true,
            ),
        )
        SnowplowEventLogger.mediaStart(id)
        return id
    }

    override fun endMediaEventing(id: String) {
        RsApplication.appBase.snowplow?.media?.endMediaTracking(id)
        SnowplowEventLogger.mediaEnd(id)
    }

    /**
     * Tracks the deep link into the app. The `url` property, when not blank, is used instead of
     * [fullAppUrl]; the referrer is the `route` property, else the `referrer` property, when not
     * blank.
     *
     * Returns the original event name and properties.
     */
    override fun navigatedIntoAppFromLink(
        fullAppUrl: String,
        eventName: String,
        eventProperties: JSONObject
    ): Pair<Any, Any> {
        try {
            val incoming = eventProperties.optString("url").takeIf { it.isNotBlank() } ?: fullAppUrl
            val referrer = eventProperties.optString("route").takeIf { it.isNotBlank() }
                ?: eventProperties.optString("referrer").takeIf { it.isNotBlank() }
            SnowplowDeepLinkTracker.track(incoming, referrer)
        } catch (e: Exception) {
            Timber.w(e, "[SP-EVENT] navigatedIntoAppFromLink deeplink tracking failed")
        }
        return eventName to eventProperties
    }

    // =========================================================================================
    // SECTION: View Tracking
    // =========================================================================================

    override fun viewTracking(name: String, payload: Any?) {
        viewTracking(name, payload, promotionId = null)
    }

    /** The promotionId here gets populated for any time we are tracking a promotion. */
    override fun viewTracking(name: String, payload: Any?, promotionId: String?) {
        viewTracking(name, payload, promotionId, 0)
    }

    /**
     * Sends a screen view and attaches the promotion entity for LTKs and video players, the shop
     * entity for publishers and the brand entity for brand profiles (which also fires a brand
     * impression). The promotionId, when not blank, is used as the promotion entity's id.
     */
    override fun viewTracking(
        name: String,
        payload: Any?,
        promotionId: String?,
        position: Int,
    ) {
        if (snowplowScreenViewIsOk(name, SnowplowScreenViewType.VIEW_TRACKING, payload != null)) {
            val screenViewPlusEntities = createScreenView(
                _name = name,
                ltkWithProduct = payload.getLtkWithProduct(),
                promotionId = promotionId,
                position = position,
            )
            val screenView = screenViewPlusEntities.screenView
            val entities = screenViewPlusEntities.entities.map { it.schema }
            screenView.previousName = ViewTracking.getPreviousView()

            // This handles the view tracking for LTK's.
            if (payload is LtkWithPublisher && !entities.contains(promotionEntitySchema)) {
                // Treat a blank promotion id as missing and fall back to the LTK id.
                val resolvedPromotionId = promotionId?.takeIf { it.isNotBlank() }
                    ?: payload.ltk.id.takeIf { it.isNotBlank() }
                if (resolvedPromotionId != null) {
                    screenView.entities.add(
                        SelfDescribingJson(
                            promotionEntitySchema,
                            getPromotionEntity(
                                payload,
                                position = position,
                                type = "post",
                                slot = null,
                                explicitId = resolvedPromotionId,
                            ),
                        ),
                    )
                    SnowplowEventLogger.promotionAttach(pageName(name), resolvedPromotionId, "ltk-with-publisher")
                } else {
                    SnowplowEventLogger.promotionSkip(pageName(name), "blank-id")
                }
            }

            if (payload is Publisher && !entities.contains(shopEntitySchema)) {
                screenView.entities.add(
                    SelfDescribingJson(
                        shopEntitySchema,
                        getShopEntity(payload),
                    ),
                )
            }

            if (payload is BrandProfileVM) {
                screenView.entities.add(
                    SelfDescribingJson(
                        "iglu:com.galnerel/brand/jsonschema/1-0-0",
                        getBrandEntity(payload.brand.value),
                    ),
                )
                onImpressionEvent(payload)
            }

            if (payload is LTKVideoPlayerVM) {
                val ltkWithPublisher = payload.creatorVideos.firstOrNull()?.post
                    ?.toLegacyLtkWithPublisher() ?: LtkWithPublisher()
                if (!entities.contains(promotionEntitySchema)) {
                    val resolvedPromotionId = promotionId?.takeIf { it.isNotBlank() }
                        ?: ltkWithPublisher.ltk.id.takeIf { it.isNotBlank() }
                    if (resolvedPromotionId != null) {
                        screenView.entities.add(
                            SelfDescribingJson(
                                promotionEntitySchema,
                                getPromotionEntity(
                                    ltkWithPublisher,
                                    position = position,
                                    type = "post",
                                    slot = null,
                                    explicitId = resolvedPromotionId,
                                ),
                            ),
                        )
                        SnowplowEventLogger.promotionAttach(pageName(name), resolvedPromotionId, "video-player")
                    } else {
                        SnowplowEventLogger.promotionSkip(pageName(name), "blank-id")
                    }
                }
            }

            // The tracker is null before the SDK is initialized.
            val tracker = RsApplication.appBase.snowplow
            if (tracker != null) {
                tracker.track(screenView)
            } else {
                Timber.w("[SP-EVENT] viewTracking dropped: tracker not initialized; name=%s", screenView.name)
            }

            SnowplowEventLogger.screenView(
                page = screenView.name,
                entities = screenView.entities.map { it.schemaOrUnknown() },
                referrer = screenView.previousName,
            )
        }
    }

    private fun Any?.getLtkWithProduct(): LtkWithProduct? {
        return if (this is String) {
            LtkWithProduct(
                LtkWithPublisher(
                    Ltk(id = this),
                    Publisher(ProfileLegacy(id = this)),
                ),
                Product(),
            )
        } else if (this is ProductImageVM) {
            this.ltkWithProduct.value
        } else if (this is LtkWithPublisher) {
            LtkWithProduct(
                this,
                this.ltk.products?.firstOrNull() ?: Product(id = this.ltk.products?.firstOrNull()?.id.orEmpty()),
            )
        } else if (this is Publisher) {
            LtkWithProduct(
                LtkWithPublisher(
                    Ltk(id = this.profile.id),
                    this,
                ),
                Product(),
            )
        } else if (this is LTKVideoPlayerVM) {
            val ltkWithPublisher = this.creatorVideos.firstOrNull()?.post
                ?.toLegacyLtkWithPublisher() ?: LtkWithPublisher()
            LtkWithProduct(
                ltkWithPublisher,
                ltkWithPublisher.products?.firstOrNull() ?: Product(id = ltkWithPublisher.products?.firstOrNull()?.id.orEmpty()),
            )
        } else {
            null
        }
    }

    override fun onSearchResultsEvent(searchResults: List<Wish>) {
        if (searchResults.isNotEmpty()) {
            val searchId = UUID.randomUUID().toString()
            RsApplication.appBase.snowplow?.let {
                val items = searchResults.mapIndexed { index, wish ->
                    JSONObject()
                        .put("item_id", wish.product?.id)
                        .put("position", index)
                }
                val payload: MutableMap<String, Any> = mutableMapOf(
                    "search_id" to searchId,
                    "search_result_count" to searchResults.size.toString(),
                    "items" to JSONArray(items),
                )
                val json = SelfDescribingJson(
                    "iglu:com.galnerel.commerce/search_result_event/jsonschema/2-0-1",
                    payload,
                )
                it.track(SelfDescribing(json))
            }
            SnowplowEventLogger.searchResults(searchResults.size, searchId)
        }
    }

    override fun onSearchResultsEvent(searchResults: ConsumerSearchPostsResponse) {
        if (searchResults.items.isNotEmpty()) {
            val searchId = UUID.randomUUID().toString()
            RsApplication.appBase.snowplow?.let {
                val items = searchResults.items.mapIndexed { index, post ->
                    JSONObject()
                        .put("item_id", post.id)
                        .put("position", index)
                }
                val payload: MutableMap<String, Any> = mutableMapOf(
                    "search_id" to searchId,
                    "search_result_count" to searchResults.items.size.toString(),
                    "items" to JSONArray(items),
                )
                val json = SelfDescribingJson(
                    "iglu:com.galnerel.commerce/search_result_event/jsonschema/2-0-1",
                    payload,
                )
                it.track(SelfDescribing(json))
            }
            SnowplowEventLogger.searchResults(searchResults.items.size, searchId)
        }
    }

    override fun onImpressionEvent(state: BrandProfileVM) {
        RsApplication.appBase.snowplow?.let {
            val selfDescribing = SelfDescribing(
                SelfDescribingJson(
                    "iglu:com.galnerel/impression/jsonschema/2-0-0",
                    mapOf("position" to state.brand.value.positionInList),
                ),
            )
            selfDescribing.entities.add(
                SelfDescribingJson(
                    "iglu:com.galnerel/brand/jsonschema/1-0-0",
                    getBrandEntity(state.brand.value),
                ),
            )
            it.track(selfDescribing)
        }
        SnowplowEventLogger.impression("iglu:com.galnerel/brand/jsonschema/1-0-0", state.brand.value.positionInList)
    }

    /**
     * Registers an impression for the video at the current index (or the first video when the
     * index is out of range) as a hero-image impression of its LTK.
     */
    override fun onImpressionEvent(state: LTKVideoPlayerVM) {
        val ltkWithPublisher = (
            state.creatorVideos.getOrNull(state.currentIndex)
                ?: state.creatorVideos.firstOrNull()
            )
            ?.post
            ?.toLegacyLtkWithPublisher()
        if (ltkWithPublisher == null) {
            // Non-fatal: no video or post is available yet. Drop the impression rather than
            // sending null.
            Timber.w(
                "[SP-EVENT] video impression skipped: creatorVideos=%d, currentIndex=%d, firstPost=%s",
                state.creatorVideos.size,
                state.currentIndex,
                state.creatorVideos.firstOrNull()?.post
                    ?.let { "<present>" } ?: "<null>",
            )
            return
        }
        onImpressionEvent(
            LtkHeroImageVM(
                state.currentIndex,
                mutableStateOf(ltkWithPublisher),
                style = Style.FIXED_WIDTH,
            ),
        )
    }

    override fun onImpressionEvent(state: LtkHeroImageVM) {
        val ltkWithPublisher = state.ltkWithPublisher.value
        val postId = ltkWithPublisher.ltk.id
        val creatorId = resolveCreatorId(ltkWithPublisher)
        if (creatorId == null) {
            // Drop the impression rather than forward a blank creator id to Snowplow.
            SnowplowEventLogger.promotionSkip(
                pageName(ViewTracking.getCurrentView() ?: "<unknown>"),
                "blank-creator-id",
            )
            return
        }
        val position = state.index
        val displayName = ltkWithPublisher.publisher
            ?.profile?.displayName
        val productIds = ltkWithPublisher.ltk.productIds
        // Derive the UI-context source entity from this call site's own state.
        val source = UiComponentSourceResolver.resolveForPostImpression(state)
        val event = PostImpressionEvent(
            promotionId = ltkWithPublisher.ltk.id,
            creatorId = creatorId,
            position = position,
            type = "post",
            name = displayName,
            productIds = productIds,
            creativeId = postId,
            uiComponentSource = source,
        )
        if (trackTypedEvent(event)) {
            SnowplowEventLogger.promotionAttach(
                pageName(ViewTracking.getCurrentView() ?: "<unknown>"),
                postId,
                "hero-impression",
            )
        }
        SnowplowEventLogger.promotionEvent("view", postId, creatorId, state.index)
    }

    override fun onImpressionEvent(state: ProductImageVM) {
        // Emit one ProductImpressionEvent per post/product pair. Dedupe on a post-namespaced
        // product key so repeated impressions are dropped, while the same product under two
        // different posts is still reported.
        val ltkWithProduct = state.ltkWithProduct.value
        val postId = listOf(
            ltkWithProduct.ltk.ltk.id,
            ltkWithProduct.product.ltkId,
            ltkWithProduct.ltk.like?.ltkId,
        ).firstOrNull { !it.isNullOrBlank() }.orEmpty()
        val productId = ltkWithProduct.product.id.orEmpty()
        val dedupKey = "$postId:$productId"
        if (!markProductImpressionSent(dedupKey)) {
            // Duplicate product/post impression (already sent this session).
            SnowplowEventLogger.promotionSkip(
                pageName(ViewTracking.getCurrentView() ?: "<unknown>"),
                "duplicate-product-impression",
            )
            return
        }
        val creatorId = ltkWithProduct.ltk.ltk.publisherId.orEmpty()
        val event = ProductImpressionEvent(
            ProductEntity(
                productId = productId,
                promotionId = postId,
                position = state.index,
                type = "product",
                creatorId = creatorId,
            ),
        )
        // On failure, unmark the key so a later impression can retry.
        if (!trackTypedEvent(event)) {
            unmarkProductImpressionSent(dedupKey)
        }
    }

    override fun onClickedEvent(state: ProductImageVM) {
        RsApplication.appBase.snowplow?.let {
            val selfDescribing = SelfDescribing(
                SelfDescribingJson(
                    "iglu:com.galnerel.commerce/product_click_event/jsonschema/1-0-1",
                    getProductClickEvent(state),
                ),
            )
            it.track(selfDescribing)
        }
        SnowplowEventLogger.selfDescribing(
            name = "product-click",
            schema = "iglu:com.galnerel.commerce/product_click_event/jsonschema/1-0-1",
            payloadKeys = listOf("search_id", "item_id", "prod_link", "position"),
        )
    }

    override fun onClickedEvent(ltkWithProduct: LtkWithProduct) {
        onClickedEvent(
            ProductImageVM(
                index = 0,
                ltkWithProduct = mutableStateOf(ltkWithProduct),
                onClick = { _, _ -> },
            ),
        )
    }

    /**
     * Send a promotion-event based on the user clicking the ltk.
     */
    override fun onClickedEvent(state: LtkHeroImageVM) {
        val ltkWithPublisher = state.ltkWithPublisher.value
        val postId = ltkWithPublisher.ltk.id
        val creatorId = resolveCreatorId(ltkWithPublisher)
        if (creatorId == null) {
            SnowplowEventLogger.promotionSkip(
                pageName(ViewTracking.getCurrentView() ?: "<unknown>"),
                "blank-creator-id",
            )
            return
        }
        val callerScreen = pageName(ViewTracking.getCurrentView() ?: "<unknown>")
        SnowplowEventLogger.heroClick(callerScreen, postId, state.index, "<release>")
        RsApplication.appBase.snowplow?.track(onPromotionEvent(state, creatorId, true))
        SnowplowEventLogger.promotionEvent("click", postId, creatorId, state.index)
    }

    /**
     * Returns "Class#method:line" of the first app stack frame outside the eventing classes and
     * outside lambda/invoke frames, or "<unknown>" when there is none.
     */
    @Suppress("unused")
    private fun resolveHeroClickCallsite(): String {
        val ourPkgPrefixes = listOf(
            "com.cyrorio.liketoknowit.appeventtracking.Eventing",
            "com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.SnowplowEventing",
        )
        // The frame must:
        // (1) be inside com.cyrorio.liketoknowit.* but not one of the eventing classes,
        // (2) not be a lambda synthetic (`$$Lambda` or `$lambda$`),
        // (3) not be a plain `invoke`/`invokeSuspend` frame.
        val ourFrame = Throwable().stackTrace.firstOrNull { frame ->
            val cls = frame.className
            cls.startsWith("com.cyrorio.liketoknowit") &&
                    !ourPkgPrefixes.any { cls.startsWith(it) } &&
                    !cls.contains("\$\$Lambda") &&
                    !cls.contains("\$lambda\$") &&
                    frame.methodName != "invoke" &&
                    frame.methodName != "invokeSuspend"
        } ?: return "<unknown>"
        val cls = ourFrame.className
        return "${cls.substringAfterLast('.')}#${ourFrame.methodName}:${ourFrame.lineNumber}"
    }

    /**
     * Returns a self describing json with "promotion event" in the data key.
     */
    private fun onPromotionEvent(
        state: LtkHeroImageVM,
        creatorId: String,
        isClick: Boolean = false,
    ): SelfDescribing {
        return SelfDescribing(
            "iglu:com.galnerel.commerce/promotion_event/jsonschema/1-0-0",
            mapOf(
                "action" to if (isClick) "click" else "view",
                "promotion" to JSONObject(getPromotionEvent(state, creatorId)),
            ),
        )
    }

    /**
     * Returns the interstitial "promotion" of a promotion-event.
     */
    private fun getPromotionEvent(
        state: LtkHeroImageVM,
        creatorId: String,
    ): String {
        val ltkWithPublisher = state.ltkWithPublisher.value
        val postId = ltkWithPublisher.ltk.id
        return GsonRs.gsonRs.toJson(
            PostPromotion(
                postId,
                ltkWithPublisher.publisher?.profile?.displayName,
                ltkWithPublisher.ltk.productIds,
                state.index,
                postId,
                "post",
                null,
                creatorId,
            ),
        )
    }

    /**
     * Resolves the creator (publisher profile) id for a promotion/hero-image entity. Tries the
     * joined publisher first, then falls back to the LTK's own publisherId — so we can still emit
     * an entity when the join is incomplete. Returns null when neither source has a populated id
     * (callers should drop the event rather than forward a blank creator id).
     */
    private fun resolveCreatorId(ltkWithPublisher: LtkWithPublisher): String? =
        ltkWithPublisher.publisher?.profile?.id?.takeIf { it.isNotBlank() }
            ?: ltkWithPublisher.ltk.publisherId?.takeIf { it.isNotBlank() }

    /**
     * Returns the data key of product-event impression event.
     */
    @Suppress("unused")
    private fun getProductEvent(
        state: ProductImageVM,
    ): Map<String, Any> {
        val ltkWithProduct = state.ltkWithProduct.value
        val postId = listOf(
            ltkWithProduct.ltk.ltk.id,
            ltkWithProduct.product.ltkId,
            ltkWithProduct.ltk.like?.ltkId,
        ).firstOrNull { !it.isNullOrBlank() }.orEmpty()
        return mapOf(
            "action" to "view",
            "product" to JSONObject(
                GsonRs.gsonRs.toJson(
                    ProductEventProductObject(
                        ltkWithProduct.ltk.ltk.publisherId.orEmpty(),
                        state.index,
                        ltkWithProduct.product.id.orEmpty(),
                        postId,
                        null,
                        "product",
                    ),
                ),
            ),
        )
    }

    /**
     * Returns the map for a product-click event.
     */
    private fun getProductClickEvent(
        state: ProductImageVM,
    ): Map<String, Any> {
        return mapOf(
            "search_id" to "",
            "item_id" to (state.ltkWithProduct.value.product.id ?: ""),
            "prod_link" to (state.ltkWithProduct.value.product.hyperlink ?: ""),
            "position" to state.index,
        )
    }

    /**
     * Maps an LTK with its publisher into promotion entity attached to the screen view.
     * ltkWithPublisher: the item that is used to create most of the snowplow entity.
     * position: the position of the item provided via index.
     * type: the type of creative.
     * slot: optional layout slot, sent only when not blank.
     * explicitId: used as the entity id instead of the LTK id when not blank.
     */
    internal fun getPromotionEntity(
        ltkWithPublisher: LtkWithPublisher,
        position: Int = 0,
        type: String = "post",
        slot: String? = null,
        explicitId: String? = null,
    ): Map<String, Any> {
        val ltk = ltkWithPublisher.ltk
        val id = explicitId?.takeIf { it.isNotBlank() }
            ?: ltk.id.takeIf { it.isNotBlank() }
        val profileId = ltkWithPublisher.publisher?.profile?.id?.takeIf { it.isNotBlank() }
            ?: ltk.publisherId?.takeIf { it.isNotBlank() }
        val name = ltkWithPublisher.publisher?.profile?.displayName?.takeIf { it.isNotBlank() }
        val productIds = ltk.productIds?.takeIf { it.isNotEmpty() }
        return buildMap {
            if (id != null) {
                put("id", id)
                put("creative_id", id)
            }
            put("profile_id", profileId ?: "")
            put("type", type)
            if (name != null) put("name", name)
            if (productIds != null) put("product_ids", productIds)
            if (!slot.isNullOrBlank()) put("slot", slot)
            put("position", position)
        }
    }

    private fun getShopEntity(
        publisher: Publisher,
    ): Map<String, String> {
        return mapOf(
            "id" to publisher.profile.id,
        )
    }

    private fun getBrandEntity(
        brand: Brand,
    ): Map<String, String> {
        return mapOf(
            "id" to (brand.id ?: ""),
        )
    }

    @Suppress("unused")
    private fun getSessionEvent(): Map<String, Any> {
        val currentUser = User.currentUser
        val userId = currentUser?.userId
        return mapOf(
            "session_id" to UUID.randomUUID().toString(),
            "user_id" to userId.orEmpty(),
            "start_time" to DateTime.now().toString(),
            "end_time" to DateTime.now().toString(),
            "duration" to 0,
        )
    }

    /**
     * Returns the user_meta entity built from the visit attribution.
     */
    private fun getUserMetaEntity(): Map<String, Any?> {
        return SnowplowVisitAttribution.userMetaEntity().toPayload()
    }

    /**
     * Creates a Snowplow ScreenView for the page name of [_name], sets its type when given, and
     * attaches the user_meta entity plus any promotion/shop entities the page needs. Returns the
     * screen view together with those added entities.
     */
    private fun createScreenView(
        _name: String,
        type: String? = null,
        ltkWithProduct: LtkWithProduct? = null,
        promotionId: String? = null,
        position: Int = 0,
    ): ScreenViewPlusEntities {
        val name = pageName(_name) // Ensure that each screen view has the proper naming format.
        val screenView = ScreenView(name)
        type?.let { screenView.type = type }
        screenView.entities.add(
            SelfDescribingJson(
                "iglu:com.galnerel.commerce/user_meta/jsonschema/1-0-0",
                getUserMetaEntity(),
            ),
        )
        val entities = getEntitiesToAddToScreenView(
            name,
            ltkWithProduct,
            promotionId = promotionId,
            position = position,
        )
        screenView.entities.addAll(entities.map { it.entity })
        return ScreenViewPlusEntities(screenView, entities)
    }

    /**
     * Returns the entities the named screen view needs: a promotion entity for the pages in
     * screenViewNeedsPromotionEntity and a shop entity for the pages in screenViewNeedsShopEntity.
     * Nothing is added without an [ltkWithProduct].
     */
    private fun getEntitiesToAddToScreenView(
        name: String,
        ltkWithProduct: LtkWithProduct?,
        promotionId: String? = null,
        position: Int = 0,
    ): List<Entity> {
        val list = mutableListOf<Entity>()
        ltkWithProduct?.let {
            val matchedScreenViewName = screenViewNeedsPromotionEntity.keys
                .find { required ->
                    required == name.lowercase()
                }
            if (matchedScreenViewName != null) {
                val screenLevelPromotionId = promotionId?.takeIf { it.isNotBlank() }
                    ?: ltkWithProduct.ltk.ltk.id.takeIf { it.isNotBlank() }
                if (screenLevelPromotionId == null) {
                    SnowplowEventLogger.promotionSkip(name, "blank-id")
                } else {
                    list.add(
                        Entity(
                            schema = promotionEntitySchema,
                            entity = SelfDescribingJson(
                                promotionEntitySchema,
                                getPromotionEntity(
                                    ltkWithProduct.ltk,
                                    position = position,
                                    type = screenViewNeedsPromotionEntity[matchedScreenViewName]
                                        ?: "post",
                                    slot = null,
                                    explicitId = screenLevelPromotionId,
                                ),
                            ),
                        ),
                    )
                    SnowplowEventLogger.promotionAttach(name, screenLevelPromotionId, "container-screen")
                }
            }
            if (screenViewNeedsShopEntity.contains(name.lowercase())) {
                ltkWithProduct.ltk.publisher?.let { publisher ->
                    list.add(
                        Entity(
                            schema = shopEntitySchema,
                            entity = SelfDescribingJson(
                                shopEntitySchema,
                                getShopEntity(publisher),
                            ),
                        ),
                    )
                }
            }
        }
        return list
    }

    /**
     * Normalizes a screen name to the "/page/..." form.
     */
    private fun pageName(name: String): String {
        return if (name.startsWith("page/")) {
            "/$name"
        } else if ((name.startsWith("/page/"))) {
            name
        } else if ((name.startsWith("/"))) {
            "/page$name"
        } else {
            "/page/$name"
        }
    }

    // =========================================================================================
    // SECTION: Legacy Tracking
    // =========================================================================================

    override fun logEventAction(eventName: String): Boolean {
        return logEvent(eventName, JSONObject())
    }

    /** A screen's tracking name goes to Snowplow as an event of that name with no properties. */
    override fun logTrackingEvent(trackingName: String): Boolean {
        return logEvent(trackingName, JSONObject())
    }

    /**
     * Forwards a legacy analytics event to Snowplow.
     *
     * Names with a mapping in [EventSchemaRegistry] are sent as a self-describing event with the
     * mapped schema and transformed properties; all other names are sent as a structured
     * `app_event` event whose label is the compact JSON of the properties.
     *
     * @return `false` when the tracker is not initialized, otherwise `true` once the event is
     *   queued.
     */
    override fun logEvent(
        name: String,
        eventProperties: JSONObject,
    ): Boolean {
        val tracker = RsApplication.appBase.snowplow ?: return false

        val mapping = EventSchemaRegistry.mappingFor(name)
        val event: AbstractEvent
        if (mapping != null) {
            @Suppress("UNCHECKED_CAST")
            val data = mapping.transform(eventProperties) as Map<String, Any?>
            event = SelfDescribing(
                mapping.schema,
                data,
            )
        } else {
            val structured = Structured("app_event", name)
            compactLabel(eventProperties)?.let { structured.label = it }
            event = structured
        }

        tracker.track(event)

        // Log keys only for mapped events.
        if (mapping != null) {
            SnowplowEventLogger.selfDescribing(name, mapping.schema, eventProperties.keyList())
        } else {
            SnowplowEventLogger.structured("app_event", name, compactLabel(eventProperties))
        }

        return true
    }

    /** Keys of a legacy event-properties JSONObject (no values). */
    private fun JSONObject.keyList(): List<String> = buildList { val k = keys(); while (k.hasNext()) add(k.next()) }

    /**
     * Serialize [eventProperties] into a compact JSON label, truncated to [SNOWPLOW_LABEL_MAX]
     * characters. Returns null if the input has no fields.
     */
    private fun compactLabel(eventProperties: JSONObject): String? {
        if (eventProperties.length() == 0) return null
        val serialized = eventProperties.toString()
        return if (serialized.length > SNOWPLOW_LABEL_MAX) {
            serialized.substring(0, SNOWPLOW_LABEL_MAX)
        } else {
            serialized
        }
    }

    /** The entity's "schema" value, or "<unknown>" when missing. */
    private fun SelfDescribingJson.schemaOrUnknown(): String = map["schema"]?.toString() ?: "<unknown>"

    /**
     * Tracks a navigation screen view named after the fragment type of [clazz], with [type] as
     * the screen view type.
     */
    override fun trackNavigation(
        clazz: Class<*>,
        type: String,
        sendToBraze: Boolean,
        clazzName: String?,
        extra: Map<String, String>,
    ) {
        val _name = FragmentType.getTypeByClass(clazz, clazzName)
        if (snowplowScreenViewIsOk(_name, SnowplowScreenViewType.TRACK_NAVIGATION)) {
            val screenViewPlusEntities = createScreenView(
                _name = _name,
                type = type,
            )
            val screenView = screenViewPlusEntities.screenView
            RsApplication.appBase.snowplow?.track(screenView)
            SnowplowEventLogger.trackNavigation(screenView.name, type, extra.keys)
        }
    }

    override fun trackNavigation(
        name: String,
        type: String,
        sendToBraze: Boolean,
        extra: Map<String, String>,
    ) {
        if (snowplowScreenViewIsOk(name, SnowplowScreenViewType.TRACK_NAVIGATION)) {
            val screenViewPlusEntities = createScreenView(
                _name = name,
                type = type,
            )
            val screenView = screenViewPlusEntities.screenView
            RsApplication.appBase.snowplow?.track(screenView)
            SnowplowEventLogger.trackNavigation(screenView.name, type, extra.keys)
        }
    }

    // =========================================================================================
    // SECTION: log scroll event
    // =========================================================================================

    /**
     * Emits a Snowplow ScrollChanged event with the first visible item's scroll offset and the
     * viewport width and height.
     */
    override fun onLaunchedEffectVerticalScrollEvent(grid: LazyStaggeredGridState) {
        val scrollOffset = grid.firstVisibleItemScrollOffset
        val viewportWidth = grid.layoutInfo.viewportSize.width
        val viewportHeight = grid.layoutInfo.viewportSize.height
        RsApplication.appBase.snowplow?.track(
            ScrollChanged(
                scrollOffset,
                null,
                viewportWidth,
                null,
                null,
                viewportHeight,
            ),
        )
        SnowplowEventLogger.scrollChanged(scrollOffset, viewportWidth, viewportHeight)
    }

    override fun onLaunchedEffectVerticalScrollEvent(grid: LazyGridState) {
        val scrollOffset = grid.firstVisibleItemScrollOffset
        val viewportWidth = grid.layoutInfo.viewportSize.width
        val viewportHeight = grid.layoutInfo.viewportSize.height
        RsApplication.appBase.snowplow?.track(
            ScrollChanged(
                scrollOffset,
                null,
                viewportWidth,
                null,
                null,
                viewportHeight,
            ),
        )
        SnowplowEventLogger.scrollChanged(scrollOffset, viewportWidth, viewportHeight)
    }

    override fun onLaunchedEffectVerticalScrollEvent(list: LazyListState) {
        val scrollOffset = list.firstVisibleItemScrollOffset
        val viewportWidth = list.layoutInfo.viewportSize.width
        val viewportHeight = list.layoutInfo.viewportSize.height
        RsApplication.appBase.snowplow?.track(
            ScrollChanged(
                scrollOffset,
                null,
                viewportWidth,
                null,
                null,
                viewportHeight,
            ),
        )
        SnowplowEventLogger.scrollChanged(scrollOffset, viewportWidth, viewportHeight)
    }

    private data class Entity(val schema: String, val entity: SelfDescribingJson)

    private data class ScreenViewPlusEntities(
        val screenView: ScreenView,
        val entities: List<Entity>,
    )

    /**
     * @return true if the screen view should be sent: the page name is seen for the first time,
     * it was last claimed by the same [type], or a view-tracking call with a payload replaces a
     * navigation entry. Returns false for "Blank" and in all other cases.
     */
    fun snowplowScreenViewIsOk(
        name: String,
        type: SnowplowScreenViewType,
        hasPayload: Boolean = false,
    ): Boolean {
        if (name == "Blank") return false
        val screenViewName = pageName(name)
        var trackScreenView = false
        snowplowScreenView.compute(screenViewName) { _, v ->
            when {
                v == null              -> {
                    // First time seeing this screen view name; retain it with this type.
                    trackScreenView = true
                    type
                }

                v == type              -> {
                    // Same type as before.
                    trackScreenView = true
                    v
                }

                // Allow overwrite when caller supplied a payload — do not drop screen views
                // that carry LTK/pub/brand entity attachments just because an untyped navigation
                // event landed the same name first.
                v == SnowplowScreenViewType.TRACK_NAVIGATION &&
                    type == SnowplowScreenViewType.VIEW_TRACKING &&
                    hasPayload            -> {
                    trackScreenView = true
                    type
                }

                else                   -> {
                    // Drop the screen view event; the name belongs to another type.
                    trackScreenView = false
                    v
                }
            }
        }
        return trackScreenView
    }

    private companion object {
        // Maximum length of a structured event label; longer labels are truncated.
        const val SNOWPLOW_LABEL_MAX = 1024

        // Upper bound on each impression dedupe set; the oldest entries are evicted first.
        const val MAX_SENT_IMPRESSIONS_TRACKED = 2000

        // Sentinel used by `lastGuardClearedForUserId` before the first `setUser(...)`
        // call of the process happens, so "unset" is never confused with a genuine
        // `null` user id.
        const val UNSET_USER_ID_SENTINEL = "\u0000ANDROID-1803-UNSET-USER-ID\u0000"
    }
}
