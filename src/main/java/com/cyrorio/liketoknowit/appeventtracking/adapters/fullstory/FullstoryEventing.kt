/*
 * Routes the app's tracking calls to the Fullstory SDK. Identity changes, deep links, screen
 * views, navigation and actions go through logFullstoryEvent, which checks the global block flag,
 * normalizes and sanitizes the name, and applies the allowlist. It then either starts a Fullstory
 * page or sends an event. Most entry points first fill absent keys from the navigation session
 * context. The last started page is kept in a snapshot so that setUser can restart it under the
 * new identity; the media, click, impression, scroll and search hooks do nothing here.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.fullstory

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import com.fullstory.FS
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.FragmentType
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.NavigationSessionContext
import com.cyrorio.liketoknowit.appeventtracking.interfaces.EventingAdapterAPI
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductImageVM
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import common.extensions.KotlinExtensions.nullIfBlank
import models.searchservice.posts.ConsumerSearchPostsResponse
import org.json.JSONObject
import timber.log.Timber

/**
 * User var key, sent as true after identify and as false after anonymize.
 */
private const val USER_VAR_LOGGED_IN = "loggedIn"

/**
 * Fullstory session-replay adapter for ShopLTK eventing.
 */
class FullstoryEventing : EventingAdapterAPI {

    @Volatile
    private var currentPageSnapshot: PageSnapshot? = null

    /**
     * We identify the user to Fullstory when they log in or out. The userId can be anonymous or an actual user id.
     *
     * @param userId A string value for the id of the user. A null or blank value sets the user to anonymous.
     */
    override fun setUser(userId: String?) {
        val normalizedUserId = userId?.nullIfBlank()
        if (normalizedUserId == null) {
            // Identity is changed before restartCurrentPage, so the restarted page is recorded
            // under the anonymous user.
            FS.anonymize()
            FS.setUserVars(mapOf(USER_VAR_LOGGED_IN to false))
            FullstoryEventLogger.anonymize()
            restartCurrentPage()
            return
        }
        // Email and isCreator are read from User.currentUser rather than from userId, so either
        // may be null if no current user is loaded.
        val userVars = mapOf(
            "email" to User.currentUser?.email,
            "isCreator" to User.currentUser?.isPublisherByIdTokenAuth0,
            USER_VAR_LOGGED_IN to true,
        )
        FS.identify(normalizedUserId, userVars)
        // Only the var names go to the logger, not their values.
        FullstoryEventLogger.identify(normalizedUserId, userVars.keys)
        restartCurrentPage()
    }

    /**
     * Logs the deep-link event and returns it unchanged.
     */
    override fun navigatedIntoAppFromLink(fullAppUrl: String, eventName: String, eventProperties: JSONObject): Pair<Any, Any> {
        // Unlike the other entry points, deep-link properties are sent without the session context
        // merge.
        logFullstoryEvent(name = eventName, eventProperties = eventProperties)
        FullstoryEventLogger.deepLink(destination = eventName, propertyKeys = eventProperties.keyList())
        // Returns the original name and the same JSONObject instance.
        return Pair(eventName, eventProperties)
    }

    /**
     * Screen name with no extra properties.
     */
    override fun logTrackingEvent(trackingName: String): Boolean {
        // A fresh JSONObject is passed, so the session context keys are the only properties.
        logFullstoryEvent(trackingName, mergeIosStyleSessionContext(JSONObject()))
        FullstoryEventLogger.screenView(screenName = trackingName)
        return true
    }

    /**
     * Event name with [JSONObject] properties.
     */
    override fun logEvent(name: String, eventProperties: JSONObject): Boolean {
        // The merge writes into the caller's eventProperties object rather than into a copy.
        logFullstoryEvent(name = name, eventProperties = mergeIosStyleSessionContext(eventProperties))
        return true
    }

    /**
     * Navigation by [Class] / XML fragment name.
     */
    override fun trackNavigation(
        clazz: Class<*>,
        type: String,
        sendToBraze: Boolean,
        clazzName: String?,
        extra: Map<String, String>
    ) {
        // Session context only fills keys that trackNavigationCommon did not already set;
        // sendToBraze is not used by this adapter.
        val json = mergeIosStyleSessionContext(Eventing.trackNavigationCommon(type, extra))
        val eventName = FragmentType.getTypeByClass(clazz, clazzName)
        logFullstoryEvent(eventName, json)
        FullstoryEventLogger.navigation(
            eventName,
            type,
            json.keyList()
        )
    }

    /**
     * Navigation by resolved page name string.
     */
    override fun trackNavigation(
        name: String,
        type: String,
        sendToBraze: Boolean,
        extra: Map<String, String>
    ) {
        val json = mergeIosStyleSessionContext(Eventing.trackNavigationCommon(type, extra))
        logFullstoryEvent(name = name, eventProperties = json)
        FullstoryEventLogger.navigation(
            name,
            type,
            json.keyList()
        )
    }

    /**
     * Action with no extra properties.
     */
    override fun logEventAction(eventName: String): Boolean {
        logFullstoryEvent(eventName, mergeIosStyleSessionContext(JSONObject()))
        return true
    }

    /**
     * Fills missing keys from [NavigationSessionContext.snapshot].
     */
    private fun mergeIosStyleSessionContext(properties: JSONObject): JSONObject {
        // Keys already present win. For example, {screen:"A"} merged with a snapshot {screen:"B",
        // tab:"T"} gives {screen:"A", tab:"T"}.
        NavigationSessionContext.snapshot().forEach { (k, v) ->
            if (!properties.has(k)) {
                properties.put(k, v)
            }
        }
        return properties
    }

    /**
     * Normalizes and sanitizes the name, applies the [FullstoryAllowlist] gate, then sends it as a page or an event.
     */
    fun logFullstoryEvent(name: String, eventProperties: JSONObject): Any {
        // When the global block flag is set, the event is only recorded as blocked, and Unit is
        // returned with nothing sent.
        if (EventTrackingManager.blockEvents) {
            Timber.d("blockEvents: logBrazeEvent($name)")
            FullstoryEventLogger.blocked(eventName = name)
            return Unit
        }
        val normalizedName = FullstoryEventNameNormalizer.normalizeEventName(name)
        val sanitizedName = FullstoryAllowlist.sanitizeKey(normalizedName)
        // The allowlist check and the page check both use the sanitized, unprefixed name.
        val allowed = FullstoryAllowlist.isAllowed(sanitizedName)
        val mode = FullstoryAllowlist.mode
        // Not-allowlisted names are always logged as dropped, but only STRICT mode stops them; in
        // any other mode they are still sent.
        if (!allowed) {
            FullstoryEventLogger.dropped(
                eventName = sanitizedName,
                reason = "not-allow-listed",
                mode = if (mode == FullstoryAllowlist.Mode.STRICT) "strict" else "pass-through"
            )
            if (mode == FullstoryAllowlist.Mode.STRICT) {
                return Unit
            }
        }
        // The leading slash is added only to the name sent to Fullstory and to the stored
        // snapshot.
        val iosFullstoryName = FullstoryEventNameNormalizer.withIosLeadingSlash(sanitizedName)
        val trackProperties = eventProperties.toFullstoryMap()
        // Page events start a Fullstory page and replace the snapshot that setUser restarts; all
        // other names become plain events.
        if (FullstoryAllowlist.isPageEvent(sanitizedName)) {
            FS.page(iosFullstoryName, trackProperties).start()
            FullstoryEventLogger.page(iosFullstoryName, trackProperties.keys)
            currentPageSnapshot = PageSnapshot(iosFullstoryName, trackProperties)
        } else {
            FS.event(iosFullstoryName, trackProperties)
            FullstoryEventLogger.event(iosFullstoryName, trackProperties.keys)
        }
        // Returns the caller's original name and properties, not the sanitized name. Blocked or
        // strictly dropped calls return Unit instead.
        return Pair(name, eventProperties)
    }

    /**
     * Restarts the last started page, if any, under the current user identity.
     */
    private fun restartCurrentPage() {
        // Before the first page event there is nothing to restart.
        val snapshot = currentPageSnapshot ?: return
        // The snapshot already holds the slash-prefixed name and the filtered map, so both are
        // reused as they are.
        FS.page(snapshot.name, snapshot.properties).start()
        FullstoryEventLogger.page(snapshot.name, snapshot.properties.keys)
    }

    /**
     * Values that are missing or JSONObject.NULL are skipped, so {"a":1,"b":null} becomes {a=1}.
     * LinkedHashMap keeps the order given by keys().
     */
    private fun JSONObject.toFullstoryMap(): Map<String, Any> {
        val result = LinkedHashMap<String, Any>()
        keys().forEach { key ->
            val value = opt(key)
            if (value != null && value !== JSONObject.NULL) {
                result[key] = value
            }
        }
        return result
    }

    /**
     * Collects key names only, so the logger never receives property values.
     */
    private fun JSONObject.keyList(): List<String> {
        val result = ArrayList<String>()
        keys().forEach { key ->
            result += key
        }
        return result
    }

    /**
     * Screen-view event for Compose destinations, with navigation session context filled in.
     */
    override fun screenViewCompose(name: String) {
        // screenName is put in first, so putIfAbsent keeps it even when the session context holds
        // the same key.
        val properties = mutableMapOf<String, Any>("screenName" to name)
        NavigationSessionContext.snapshot().forEach { (k, v) ->
            properties.putIfAbsent(k, v)
        }
        // Sent directly with FS.event, so this path skips the block flag, the name normalizer and
        // the allowlist; it only adds the leading slash.
        FS.event(
            FullstoryEventNameNormalizer.withIosLeadingSlash("ScreenViewed"),
            properties
        )
        FullstoryEventLogger.screenView(screenName = name)
    }

    /**
     * No media tracking is done, and an empty id is returned.
     */
    override fun startMediaEventing(id: String, player: ExoPlayer, owner: LifecycleOwner): String = ""

    override fun endMediaEventing(id: String) {}

    /**
     * Always reports success without sending anything.
     */
    override fun listEvent(index: Int, itemsCount: Int): Boolean = true

    override fun onClickedEvent(state: LtkHeroImageVM) {}
    override fun onClickedEvent(state: ProductImageVM) {}
    override fun onClickedEvent(ltkWithProduct: LtkWithProduct) {}

    override fun onImpressionEvent(state: LTKVideoPlayerVM) {}
    override fun onImpressionEvent(state: LtkHeroImageVM) {}
    override fun onImpressionEvent(state: ProductImageVM) {}
    override fun onImpressionEvent(state: BrandProfileVM) {}
    override fun onLaunchedEffectVerticalScrollEvent(list: LazyListState) {}
    override fun onLaunchedEffectVerticalScrollEvent(grid: LazyGridState) {}
    override fun onLaunchedEffectVerticalScrollEvent(grid: LazyStaggeredGridState) {}

    override fun onSearchResultsEvent(searchResults: List<Wish>) {}
    override fun onSearchResultsEvent(searchResults: ConsumerSearchPostsResponse) {}

    /**
     * The two-argument overload does nothing, while the three- and four-argument overloads defer
     * to the interface defaults.
     */
    override fun viewTracking(name: String, payload: Any?) {}

    override fun viewTracking(name: String, payload: Any?, label: String?) {
        super.viewTracking(name, payload, label)
    }

    override fun viewTracking(name: String, payload: Any?, label: String?, index: Int) {
        super.viewTracking(name, payload, label, index)
    }

    /**
     * Holds the last started page so it can be started again after an identity change.
     */
    private data class PageSnapshot(
        val name: String,
        val properties: Map<String, Any>,
    )
}
