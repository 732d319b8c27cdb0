/*
 * Adapts the app's eventing interface to the Amplitude client reached through
 * RsApplication.appBase. Only the logging methods, both trackNavigation overloads and setUser do
 * work; the impression, click, scroll, media, search, screen and view hooks are empty, and
 * startMediaEventing returns an empty string. Each logging path adds the current deeplink source
 * under "deeplink-source" when DeeplinkSource returns one, and both trackNavigation overloads
 * build their properties with Eventing.trackNavigationCommon before going through logEvent. Every
 * method here that returns a Boolean returns true whatever happens.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.amplitude

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer

import com.braze.support.convertJSONObjectToMap
import com.cyrorio.liketoknowit.app.FragmentType
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.interfaces.EventingAdapterAPI
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductImageVM
import com.cyrorio.liketoknowit.utilities.DeeplinkSource
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import models.searchservice.posts.ConsumerSearchPostsResponse

import org.json.JSONObject

import timber.log.Timber

class AmplitudeEventing : EventingAdapterAPI {

    override fun onImpressionEvent(state: LtkHeroImageVM) {
    }

    override fun onImpressionEvent(state: BrandProfileVM) {
    }

    override fun navigatedIntoAppFromLink(
        fullAppUrl: String,
        eventName: String,
        eventProperties: JSONObject
    ): Pair<Any, Any> {
        // logEvent may add "deeplink-source" to eventProperties in place, so the returned pair
        // holds that same, possibly changed, object.
        logEvent(eventName, eventProperties)

        return Pair(eventName, eventProperties)
    }

    override fun startMediaEventing(id: String, player: ExoPlayer, owner: LifecycleOwner): String {
        return ""
    }

    override fun endMediaEventing(id: String) {
    }

    override fun onImpressionEvent(state: ProductImageVM) {
    }

    override fun logTrackingEvent(trackingName: String): Boolean {

        // Add the deeplink source to the event when one is set
        DeeplinkSource.getDeeplinkSource()?.let {
            // With a source the event goes out with a one-entry property map; with none it is
            // tracked with no properties.
            val props = mapOf<String, Any>("deeplink-source" to it)
            RsApplication.appBase.amplitude.track(trackingName, props)
        } ?: kotlin.run {
            RsApplication.appBase.amplitude.track(trackingName)
        }

        return true
    }

    override fun logEvent(name: String, eventProperties: JSONObject): Boolean {

        // Add the deeplink source to the event when one is set
        DeeplinkSource.getDeeplinkSource()?.let {
            // Mutates the caller's JSONObject, so the key stays on it after this call returns.
            eventProperties.put("deeplink-source", it)
        }


        // Amplitude
        try {
            // Round-trips the JSON through its string form into a HashMap with Gson, then casts
            // each key to String and each value to Any to build the property map. A null parse
            // result, a null value or a failing track throws and falls through to the catch.
            val props = GsonRs.gsonRs.fromJson(
                eventProperties.toString(),
                HashMap::class.java
            )!!.map { (it.key as String) to (it.value as Any) }.toMap()
            RsApplication.appBase.amplitude.track(name, props)
            return true
        } catch (e: Exception) {
            // e.cause.toString() gives "null" when the exception has no cause; the exception
            // itself is still handed to Timber.
            Timber.e(e, e.cause.toString())
        }
        try {
            // Runs only when the first conversion or track failed.
            RsApplication.appBase.amplitude.track(name, eventProperties.convertJSONObjectToMap())
        } catch (ex: Exception) {
        }

        // Reached only after the first attempt failed; the fallback's exceptions are swallowed, so
        // true comes back either way.
        return true
    }

    override fun trackNavigation(
        name: String,
        type: String,
        sendToBraze: Boolean,
        extra: Map<String, String>
    ) {
        // Properties come from type and extra via the shared helper; logEvent then adds the
        // deeplink source if one is set.
        val event = Eventing.trackNavigationCommon(type, extra)
        logEvent(name, event)
    }

    override fun trackNavigation(
        clazz: Class<*>,
        type: String,
        sendToBraze: Boolean,
        clazzName: String?,
        extra: Map<String, String>
    ) {
        val event = Eventing.trackNavigationCommon(type, extra)
        // The event name is resolved from the class, with clazzName passed along, by
        // FragmentType.getTypeByClass.
        logEvent(FragmentType.getTypeByClass(clazz, clazzName), event)
    }

    override fun logEventAction(eventName: String): Boolean {

        // Add the deeplink source to the event when one is set
        DeeplinkSource.getDeeplinkSource()?.let {
            // Same flow as logTrackingEvent: a one-entry map when a source exists, no properties
            // otherwise.
            val props = mapOf<String, Any>("deeplink-source" to it)
            RsApplication.appBase.amplitude.track(eventName, props)
        } ?: kotlin.run {
            RsApplication.appBase.amplitude.track(eventName)
        }
        return true
    }

    override fun onLaunchedEffectVerticalScrollEvent(list: LazyListState) {
    }

    override fun onLaunchedEffectVerticalScrollEvent(grid: LazyGridState) {
    }

    override fun onLaunchedEffectVerticalScrollEvent(grid: LazyStaggeredGridState) {
    }

    override fun screenViewCompose(name: String) {
    }

    override fun onClickedEvent(state: LtkHeroImageVM) {
    }

    override fun onClickedEvent(state: ProductImageVM) {
    }

    override fun onImpressionEvent(state: LTKVideoPlayerVM) {
    }

    override fun onClickedEvent(ltkWithProduct: LtkWithProduct) {
    }

    override fun onSearchResultsEvent(searchResults: ConsumerSearchPostsResponse) {
        // no op
    }

    override fun onSearchResultsEvent(searchResults: List<Wish>) {
        // no op
    }

    override fun viewTracking(name: String, payload: Any?) {
        // unused
    }

    override fun listEvent(index: Int, itemsCount: Int): Boolean {
        return true
    }

    override fun setUser(userId: String?) {
        // Passes the user straight to AppEventTrackingManager; nothing is sent to Amplitude from
        // here.
        AppEventTrackingManager.setUser(userId)
    }
}
