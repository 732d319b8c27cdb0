/*
 * Fans each analytics call out to a fixed list of three adapters, and it does so through one
 * object that implements the same adapter interface as they do. Most logging and navigation
 * methods first check EventTrackingManager.blockEvents and return early with a Timber debug line
 * when it is set. Search results, impressions, clicks, scroll events, setUser, listEvent and the
 * media calls are forwarded without that check. Navigation calls also update
 * NavigationSessionContext, whose snapshot later enriches tab-click events. An optional
 * TestEventRecorder captures screen views, tracking names and events before the block check runs.
 */
package com.cyrorio.liketoknowit.appeventtracking

import android.os.Handler
import android.os.Looper

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.ExoPlayer

import com.cyrorio.liketoknowit.app.FragmentType
import com.cyrorio.liketoknowit.appeventtracking.adapters.braze.BrazeEventing
import com.cyrorio.liketoknowit.appeventtracking.adapters.fullstory.FullstoryEventing
import com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.SnowplowEventing
import com.cyrorio.liketoknowit.appeventtracking.interfaces.EventingAdapterAPI
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductImageVM
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import models.searchservice.posts.ConsumerSearchPostsResponse

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

object Eventing : EventingAdapterAPI {
    /**
     * Volatile so that a recorder assigned on a test thread is seen by whichever thread next logs
     * an event.
     */
    @Volatile
    var testEventRecorder: TestEventRecorder? = null

    /**
     * Order matters: the typed fields below cast by position, so reordering or inserting adapters
     * without updating those indices throws ClassCastException when the object initialises.
     */
    val adapters = listOf<EventingAdapterAPI>(
            BrazeEventing(),
            SnowplowEventing(),
            FullstoryEventing()
    )

    /**
     * Gives direct typed access to one adapter for calls outside the shared interface, such as
     * logFullstoryEvent below.
     */
    val brazeEventing: BrazeEventing = adapters[0] as BrazeEventing
    val snowplowEventing: SnowplowEventing = adapters[1] as SnowplowEventing
    val fullstoryEventing: FullstoryEventing = adapters[2] as FullstoryEventing

    override fun setUser(userId: String?) {
        adapters.forEach { it.setUser(userId) }
    }

    override fun listEvent(index: Int, itemsCount: Int): Boolean {
        // Adapter return values are ignored, and the method returns true unconditionally.
        adapters.forEach { it.listEvent(index, itemsCount) }
        return true
    }

    override fun screenViewCompose(name: String) {
        // Recorded before the block check, so tests see the screen view even while events are
        // blocked.
        testEventRecorder?.record("screenView", name)
        if (EventTrackingManager.blockEvents) {
            Timber.d("blockEvents: screenViewCompose($name)")
            return
        }
        adapters.forEach { it.screenViewCompose(name) }
    }

    override fun startMediaEventing(id: String, player: ExoPlayer, owner: LifecycleOwner): String {
        // Main.immediate runs the loop at once when already on the main thread and dispatches
        // otherwise. The id is returned right away, possibly before any adapter has started, and
        // the work is dropped if the owner's lifecycle scope is cancelled first.
        owner.lifecycleScope.launch(Dispatchers.Main.immediate) {
            adapters.forEach { it.startMediaEventing(id, player, owner) }
        }
        return id
    }

    override fun endMediaEventing(id: String) {
        // Always posted to the main looper, so it runs after anything already queued there, even
        // when called from the main thread.
        Handler(Looper.getMainLooper()).post { adapters.forEach { it.endMediaEventing(id) } }
    }

    override fun navigatedIntoAppFromLink(
        fullAppUrl: String,
        eventName: String,
        eventProperties: JSONObject
    ): Pair<Any, Any> {
        // Only the session context respects blockEvents here; adapters are notified either way,
        // and the inputs are returned unchanged as the pair.
        if (!EventTrackingManager.blockEvents) {
            NavigationSessionContext.onDeeplinkOpened()
        }
        adapters.forEach { it.navigatedIntoAppFromLink(fullAppUrl, eventName, eventProperties) }
        return Pair(eventName, eventProperties)
    }

    override fun viewTracking(name: String, payload: Any?) {
        if (EventTrackingManager.blockEvents) {
            Timber.d("blockEvents: viewTracking($name)")
            return
        }
        adapters.forEach { it.viewTracking(name, payload) }
    }

    override fun viewTracking(name: String, payload: Any?, promotionId: String?) {
        if (EventTrackingManager.blockEvents) {
            Timber.d("blockEvents: viewTracking($name, promotionId=$promotionId)")
            return
        }
        adapters.forEach { it.viewTracking(name, payload, promotionId) }
    }

    override fun viewTracking(name: String, payload: Any?, promotionId: String?, position: Int) {
        if (EventTrackingManager.blockEvents) {
            Timber.d("blockEvents: viewTracking($name, promotionId=$promotionId, position=$position)")
            return
        }
        adapters.forEach { it.viewTracking(name, payload, promotionId, position) }
    }

    override fun logTrackingEvent(trackingName: String): Boolean {
        testEventRecorder?.record("tracking", trackingName)
        // The Boolean tells whether the event was dispatched, not whether any adapter succeeded;
        // it is false only when blocked.
        if (EventTrackingManager.blockEvents) {
            Timber.d("blockEvents: logTrackingEvent($trackingName)")
            return false
        }
        adapters.forEach { it.logTrackingEvent(trackingName) }
        return true
    }

    override fun logEvent(name: String, eventProperties: JSONObject): Boolean {
        testEventRecorder?.record("event", name, eventProperties)
        if (EventTrackingManager.blockEvents) {
            Timber.d("blockEvents: logEvent($name, eventProperties)")
            return false
        }
        adapters.forEach { it.logEvent(name, eventProperties) }
        return true
    }

    fun logDiscoverTagChange(previousTag: String, selectedTag: String, tagIndex: Int) {
        if (EventTrackingManager.blockEvents) {
            Timber.d("blockEvents: logDiscoverTagChange($previousTag -> $selectedTag)")
            return
        }
        // JSONObject.put returns the same object, which is what allows the chaining. These
        // properties go to every adapter, Fullstory included, and are not recorded by the test
        // recorder.
        val properties = JSONObject()
            .put("previousTag", previousTag)
            .put("selectedTag", selectedTag)
            .put("tagIndex", tagIndex)
        adapters.forEach { it.logEvent("/discover/tag-change", properties) }
    }

    fun logNavigationTabClicked(
        previousTrackNavigationName: String,
        selectedTrackNavigationName: String,
        referringComponent: String? = null
    ) {
        if (EventTrackingManager.blockEvents) {
            Timber.d("blockEvents: logNavigationTabClicked")
            return
        }

        // Turns navigation names into page slugs, so the event carries slugs rather than the raw
        // names passed in.
        val previousPageSelected = NavigationSessionContext.pageSlugFromTrackNavigationName(previousTrackNavigationName)
        val pageSelected = NavigationSessionContext.pageSlugFromTrackNavigationName(selectedTrackNavigationName)

        val properties = JSONObject().apply {
            put("previousPageSelected", previousPageSelected)
            put("pageSelected", pageSelected)
            // A null or blank referrer is left out entirely rather than written as an empty value.
            referringComponent?.takeIf { it.isNotBlank() }?.let {
                put("referringComponent", it)
            }

            // Session context is merged without overwriting: if the snapshot also holds
            // "pageSelected", the value set above is kept.
            NavigationSessionContext.snapshot().forEach { (key, value) ->
                if (!has(key)) {
                    put(key, value)
                }
            }
        }

        // Fullstory gets the slash-prefixed name through its own method, and the loop below skips
        // it so it does not receive the event twice. All adapters share the same properties
        // object.
        fullstoryEventing.logFullstoryEvent("/navigation-clicked", properties)
        adapters.forEach {
            if (it !is FullstoryEventing) {
                it.logEvent("navigation-clicked", properties)
            }
        }
    }

    override fun trackNavigation(name: String, type: String, sendToBraze: Boolean, extra: Map<String, String>) {
        if (EventTrackingManager.blockEvents) {
            Timber.d("blockEvents: trackNavigation($name)")
            return
        }
        // The context is updated before forwarding, so a later logNavigationTabClicked snapshot
        // reflects this screen.
        NavigationSessionContext.updateFromTrackNavigationName(name)
        adapters.forEach { it.trackNavigation(name, type, sendToBraze, extra) }
    }

    // Like trackNavigation, but leaves NavigationSessionContext untouched.
    fun trackNavigationMirror(name: String, type: String = "", sendToBraze: Boolean = false, extra: Map<String, String> = emptyMap()) {
        // Same block check and forwarding as trackNavigation, with defaults so callers can pass
        // only a name.
        if (EventTrackingManager.blockEvents) {
            Timber.d("blockEvents: trackNavigationMirror($name)")
            return
        }
        adapters.forEach { it.trackNavigation(name, type, sendToBraze, extra) }
    }

    override fun trackNavigation(clazz: Class<out Any>, type: String, sendToBraze: Boolean, clazzName: String?, properties: Map<String, String>) {
        if (EventTrackingManager.blockEvents) {
            Timber.d("blockEvents: trackNavigation(${clazz.simpleName})")
            return
        }
        // The class is resolved to the same kind of name the string overload receives, so session
        // context stays consistent across both overloads.
        val resolvedName = FragmentType.getTypeByClass(clazz, clazzName)
        NavigationSessionContext.updateFromTrackNavigationName(resolvedName)
        adapters.forEach { it.trackNavigation(clazz, type, sendToBraze, clazzName, properties) }
    }

    override fun onSearchResultsEvent(searchResults: List<Wish>) {
        // Forwarded without a blockEvents check, like the other result, impression, click and
        // scroll forwards below.
        adapters.forEach { it.onSearchResultsEvent(searchResults) }
    }

    override fun onSearchResultsEvent(searchResults: ConsumerSearchPostsResponse) {
        adapters.forEach { it.onSearchResultsEvent(searchResults) }
    }

    override fun onImpressionEvent(state: ProductImageVM) {
        adapters.forEach { it.onImpressionEvent(state) }
    }

    override fun onClickedEvent(state: ProductImageVM) {
        adapters.forEach { it.onClickedEvent(state) }
    }

    override fun onClickedEvent(ltkWithProduct: LtkWithProduct) {
        adapters.forEach { it.onClickedEvent(ltkWithProduct) }
    }

    override fun onImpressionEvent(state: LtkHeroImageVM) {
        // Record impression for PostEngagementTracker
        PostEngagementTracker.recordImpression(state.ltkWithPublisher.value.ltk.id)
        adapters.forEach { it.onImpressionEvent(state) }
    }

    override fun onImpressionEvent(state: BrandProfileVM) {
        adapters.forEach { it.onImpressionEvent(state) }
    }

    override fun onImpressionEvent(state: LTKVideoPlayerVM) {
        // Record impression for PostEngagementTracker
        state.creatorVideos.getOrNull(state.currentIndex)?.post?.id?.let {
            PostEngagementTracker.recordImpression(it)
        }
        adapters.forEach { it.onImpressionEvent(state) }
    }

    override fun onClickedEvent(state: LtkHeroImageVM) {
        adapters.forEach { it.onClickedEvent(state) }
    }

    override fun onLaunchedEffectVerticalScrollEvent(grid: LazyStaggeredGridState) {
        adapters.forEach { it.onLaunchedEffectVerticalScrollEvent(grid) }
    }

    override fun onLaunchedEffectVerticalScrollEvent(grid: LazyGridState) {
        adapters.forEach { it.onLaunchedEffectVerticalScrollEvent(grid) }
    }

    override fun onLaunchedEffectVerticalScrollEvent(list: LazyListState) {
        adapters.forEach { it.onLaunchedEffectVerticalScrollEvent(list) }
    }

    /**
     * Returns false when blocked and true once forwarded, like logTrackingEvent.
     */
    override fun logEventAction(eventName: String): Boolean {
        if (EventTrackingManager.blockEvents) {
            Timber.d("blockEvents: logEventAction($eventName)")
            return false
        }
        adapters.forEach { it.logEventAction(eventName) }
        return true
    }

    /**
     * Builds the params from "type" followed by the extras, so an extra keyed "type" wins. For
     * example, type "tab" with extra {type=x, a=b} yields {"type":"x","a":"b"}.
     */
    fun trackNavigationCommon(type: String, extra: Map<String, String>) : JSONObject {
        val params = JSONObject()
        try {
            params.put("type", type)
        } catch (ex: JSONException) {
            Timber.e(ex, ex.cause.toString())
        }
        extra.forEach() {e ->
            params.put(e.key, e.value)
        }
        return params
    }

    // Reports a vertical scroll event whenever scrolling starts
    @Composable
    fun LaunchedEffectVerticalScrollEvent(grid: LazyStaggeredGridState) {
        // Keyed on the scroll flag, so the effect restarts on every change and reports only on the
        // false-to-true edge: once per scroll start, including at first composition if a scroll is
        // already running.
        LaunchedEffect(grid.isScrollInProgress) {
            if (grid.isScrollInProgress) {
                onLaunchedEffectVerticalScrollEvent(grid)
            }
        }
    }

    // Reports a vertical scroll event whenever scrolling starts
    @Composable
    fun LaunchedEffectVerticalScrollEvent(grid: LazyGridState) {
        // Same edge-triggered reporting as above, for a grid.
        LaunchedEffect(grid.isScrollInProgress) {
            if (grid.isScrollInProgress) {
                onLaunchedEffectVerticalScrollEvent(grid)
            }
        }
    }

    // Reports a vertical scroll event whenever scrolling starts
    @Composable
    fun LaunchedEffectVerticalScrollEvent(list: LazyListState) {
        // Same edge-triggered reporting, for a list.
        LaunchedEffect(list.isScrollInProgress) {
            if (list.isScrollInProgress) {
                onLaunchedEffectVerticalScrollEvent(list)
            }
        }
    }

    /**
     * Test event recorder for verifying analytics events in tests
     */
    class TestEventRecorder {
        /**
         * Guarded by its own monitor, since record can be called from any thread that logs.
         */
        private val _events = mutableListOf<RecordedEvent>()
        val events: List<RecordedEvent>
            get() = synchronized(_events) { _events.toList() }

        data class RecordedEvent(
            val type: String,
            val name: String,
            val properties: JSONObject? = null
        )

        /**
         * Called with the types "screenView", "tracking" and "event" by the methods above.
         */
        fun record(type: String, name: String, properties: JSONObject? = null) {
            synchronized(_events) {
                _events.add(RecordedEvent(type, name, properties))
            }
        }

        fun clear() {
            synchronized(_events) {
                // Lets tests reset state between cases, because the recorder keeps every event
                // until cleared.
                _events.clear()
            }
        }

        fun hasEvent(type: String, name: String): Boolean {
            // Matches on type and name only and ignores properties, so it checks against a fresh
            // copy of the list.
            return events.any { it.type == type && it.name == name }
        }
    }
}
