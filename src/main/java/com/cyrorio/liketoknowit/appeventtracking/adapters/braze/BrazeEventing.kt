/*
 * Routes app analytics and user identity into Braze. Every event entry point funnels into
 * logBrazeEvent. It honours the global block flag and drops the event when a signed-in user's
 * session type does not match the active Braze workspace. It then maps the name through
 * toIosBrazeKey against the allow list and copies only primitive JSON values into BrazeProperties.
 * Identity flows from setUser through brazeUserIdForWorkspace into setBrazeUser, which reads the
 * shared User.currentUser and RsBrazeManager session state. Media, impression, scroll, click and
 * search hooks send nothing to Braze.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.braze

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import com.braze.Braze
import com.braze.models.outgoing.BrazeProperties
import com.google.firebase.messaging.FcmTokenHelper
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.FragmentType
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.interfaces.EventingAdapterAPI
import com.cyrorio.liketoknowit.braze.BrazeWorkspace
import com.cyrorio.liketoknowit.braze.RsBrazeManager
import com.cyrorio.liketoknowit.compose.banner.BannerContent
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductImageVM
import com.cyrorio.liketoknowit.startup.FirebaseStartup
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import common.extensions.KotlinExtensions.nullIfBlank
import java.util.Date
import models.searchservice.posts.ConsumerSearchPostsResponse
import org.json.JSONObject
import timber.log.Timber

class BrazeEventing : EventingAdapterAPI {

    override fun setUser(userId: String?) {
        if (userId.isNullOrBlank()) {
            // A null/blank identity never clears the current Braze user.
            Timber.d(
                "[SP-EVENT] BrazeEventing.setUser: skipping null/blank identity (iOS parity: preserves last identified Braze external_id for push delivery)."
            )
            return
        }

        val workspace = RsBrazeManager.currentWorkspace()
        // With a signed-in user the passed userId is ignored and the id comes from the workspace
        // rules, so it can be null even though userId was non-blank; only without a user is the
        // passed id used.
        val brazeGlueId = if (User.currentUser != null) {
            brazeUserIdForWorkspace(workspace)
        } else {
            // No signed-in user yet: fall back to the passed id.
            userId.nullIfBlank()
        }
        // This branch only logs; a null id then makes the call below do nothing, leaving whatever
        // Braze user was set before.
        if (brazeGlueId == null && RsBrazeManager.isActiveCreatorBrazeSession()) {
            Timber.d(
                "ANDROID-1585 BrazeEventing.setUser: skipping creator identity on workspace=%s",
                workspace
            )
        }
        brazeGlueId?.let { setBrazeUser(it) }
    }

    /**
     * Reads the signed-in user and delegates to the companion rules, passing userId as the sigil
     * id and rsUserId as the publisher id; returns null with no user.
     */
    fun brazeUserIdForWorkspace(workspace: BrazeWorkspace?): String? {
        val user = User.currentUser ?: return null
        val isPublisher = RsBrazeManager.isActiveCreatorBrazeSession()
        return brazeUserIdForWorkspace(
            workspace = workspace,
            isPublisher = isPublisher,
            sigilId = user.userId,
            publisherId = user.rsUserId
        )
    }

    /**
     * View and screen tracking are intentionally not forwarded to Braze by this adapter.
     */
    override fun viewTracking(name: String, payload: Any?) {}

    override fun screenViewCompose(name: String) {}

    /**
     * Returns the raw name and the original properties, not the normalized key, and does so even
     * when logBrazeEvent dropped the event.
     */
    override fun navigatedIntoAppFromLink(fullAppUrl: String, eventName: String, eventProperties: JSONObject): Pair<Any, Any> {
        logBrazeEvent(eventName, eventProperties)
        return Pair(eventName, eventProperties)
    }

    /**
     * Always reports true, whether or not the event passed the block flag, workspace check and
     * allow list.
     */
    override fun logTrackingEvent(trackingName: String): Boolean {
        logBrazeEvent(trackingName, JSONObject())
        return true
    }

    override fun logEvent(name: String, eventProperties: JSONObject): Boolean {
        logBrazeEvent(name, eventProperties)
        return true
    }

    /**
     * type and sendToBraze are not consulted; the extra map becomes the event properties
     * unchanged.
     */
    override fun trackNavigation(name: String, type: String, sendToBraze: Boolean, extra: Map<String, String>) {
        logBrazeEvent(name, JSONObject(extra))
    }

    override fun trackNavigation(
        clazz: Class<*>,
        type: String,
        sendToBraze: Boolean,
        clazzName: String?,
        extra: Map<String, String>
    ) {
        // Properties come from the shared navigation helper, and the event name from a
        // FragmentType lookup on the class rather than the class name itself.
        val optionalJSONObject = Eventing.trackNavigationCommon(type, extra)
        val eventName = FragmentType.getTypeByClass(clazz, clazzName)
        logBrazeEvent(eventName, optionalJSONObject)
    }

    override fun logEventAction(eventName: String): Boolean {
        logBrazeEvent(eventName, JSONObject())
        return true
    }

    // Only allow-listed events reach Braze; names are normalized to a leading-slash key first.
    fun logBrazeEvent(name: String, eventProperties: JSONObject): Any {
        // A global kill switch: nothing is sent while blocking is on, and Unit is returned instead
        // of a Pair.
        if (EventTrackingManager.blockEvents) {
            Timber.d("blockEvents: logBrazeEvent($name)")
            return Unit
        }
        val workspace = RsBrazeManager.currentWorkspace()
        val hasUser = User.currentUser != null
        val isPublisher = RsBrazeManager.isActiveCreatorBrazeSession()
        // The check applies only with a signed-in user; anonymous events skip it even on a null
        // workspace. For example, a consumer session on the Creator workspace drops every event
        // here.
        if (hasUser && !shouldIdentifyUserInWorkspace(workspace, isPublisher)) {
            Timber.d("ANDROID-1585 BrazeEventing.logBrazeEvent: dropping creator event on workspace=%s raw=%s", workspace, name)
            return Unit
        }
        // For example, "follow" becomes "/follow", "single-ltk" becomes "/page/single-ltk", and
        // "/unknown" yields null, so the event is dropped.
        val normalizedName = toIosBrazeKey(name)
        if (normalizedName == null) {
            return Unit
        }
        val brazeProps = BrazeProperties()
        // Only Int, Long, Date, Double, Boolean and String values are copied. Nested objects,
        // arrays, JSONObject.NULL and any other types are silently omitted.
        for (key in eventProperties.keys()) {
            val value = eventProperties.get(key)
            when (value) {
                is Int -> brazeProps.addProperty(key, value)
                is Long -> brazeProps.addProperty(key, value)
                is Date -> brazeProps.addProperty(key, value)
                is Double -> brazeProps.addProperty(key, value)
                is Boolean -> brazeProps.addProperty(key, value)
                is String -> brazeProps.addProperty(key, value)
                else -> {}
            }
        }
        Braze.getInstance(BannerContent.resourceManager.application())
            .logCustomEvent(normalizedName, brazeProps)
        // Callers can tell a logged event, which returns a Pair, from a skipped one, which returns
        // Unit.
        return Pair(normalizedName, brazeProps)
    }

    companion object {
        /**
         * Matching is exact and case-sensitive on the slash-prefixed form produced by
         * toIosBrazeKey.
         */
        internal val IOS_BRAZE_ALLOW_LIST = setOf(
            "/added-product-to-cart",
            "/auth-wall/complete",
            "/auth-wall/start",
            "/auth/onboard/signup/fail",
            "/auth/onboard/signup/success",
            "/deeplink/opened",
            "/first-follow",
            "/follow",
            "/like",
            "/ltk-keyword-search/search",
            "/page/creators-you-follow-gift-guides",
            "/page/influencer-account",
            "/page/product-details/added-product-to-cart",
            "/page/publisher",
            "/page/publish/create-post",
            "/page/single-ltk",
            "/phone-number-verify/success",
            "/phone-number/deleted",
            "/shopper-name-updated",
            "/shopper-avatar-added",
            "/shopper-username-edited",
            "/product-browser",
            "/product-modal/open",
            "/prompt/deferrednotificationpermission/complete",
            "/publisher-search/search",
            "/wish",
            "/wish-collection/add-wish",
            "/wish-collection/create",
            "/click/sync-contacts",
            "/contact-sync/success",
            "/page/home-feed",
            "/page/notifications",
            "/notifications/dismiss-notif",
            "/notifications/tap-notif",
            "/notification-center/empty-state-select",
            "/notification-center/select-filter",
        )

        /** Normalized `/`-prefixed Braze key, or null if it is not in the allow list (drop silently). */
        internal fun toIosBrazeKey(rawEventName: String): String? {
            // The order of branches matters. A slash-prefixed name is kept as is, and "page/x"
            // only gains a slash. A bare name first tries "/name" and otherwise falls back to
            // "/page/name", so "like" maps to "/like" but "home-feed" maps to "/page/home-feed".
            val normalized = when {
                rawEventName.startsWith("/") -> rawEventName
                rawEventName.startsWith("page/") -> "/$rawEventName"
                "/$rawEventName" in IOS_BRAZE_ALLOW_LIST -> "/$rawEventName"
                else -> "/page/$rawEventName"
            }
            return if (normalized in IOS_BRAZE_ALLOW_LIST) normalized else null
        }

        /**
         * Which glue id to send to Braze for [workspace]: the publisher id in a publisher session
         * when present, otherwise the sigil id.
         */
        internal fun brazeUserIdForWorkspace(
            workspace: BrazeWorkspace?,
            isPublisher: Boolean,
            sigilId: String?,
            publisherId: String?
        ): String? {
            // For example, a publisher session on the Consumer workspace returns null here, so no
            // Braze identity is sent.
            if (!shouldIdentifyUserInWorkspace(workspace, isPublisher)) return null
            val sigil = sigilId.nullIfBlank()
            val pub = publisherId.nullIfBlank()
            // Example: Creator workspace, isPublisher true, sigil "a" and a blank publisher id
            // gives "a". The same call with publisher id "p" gives "p".
            return if (isPublisher && pub != null) pub else sigil
        }

        /** Braze external_id lane must match active workspace audience (creator vs consumer). */
        internal fun shouldIdentifyUserInWorkspace(workspace: BrazeWorkspace?, isPublisher: Boolean): Boolean {
            // A null workspace never identifies. For signed-in users it also causes logBrazeEvent
            // to drop every event.
            return when (workspace) {
                BrazeWorkspace.Creator -> isPublisher
                BrazeWorkspace.Consumer -> !isPublisher
                null -> false
            }
        }
    }

    fun setBrazeUser(userId: String?) {
        if (userId == null) {
            return
        }
        // Both null and blank ids leave the current Braze user untouched.
        val normalizedUserId = userId.nullIfBlank() ?: return
        val brazeContext = BannerContent.resourceManager.application().applicationContext
        val brazeInstance = Braze.getInstance(brazeContext)
        // The user is changed only when the id differs, so repeated calls for the same id skip the
        // push-token refresh.
        if (brazeInstance.currentUser?.userId != normalizedUserId) {
            brazeInstance.changeUser(normalizedUserId)
            // After a user change, the FCM token is fetched asynchronously and assigned to the new
            // Braze user, followed by a flush. This is skipped when no Firebase app is available.
            FirebaseStartup.firebaseApp?.let { app ->
                FcmTokenHelper.getToken(app).addOnSuccessListener { token ->
                    brazeInstance.registeredPushToken = token
                    brazeInstance.requestImmediateDataFlush()
                }
            }
        }
        // Email is pushed on every call, even for an unchanged user. A flush is requested only if
        // setEmail reports an update, and any failure is logged and swallowed.
        User.currentUser?.email?.nullIfBlank()?.let { email ->
            try {
                brazeInstance.currentUser?.setEmail(email)?.let { updated ->
                    if (updated) brazeInstance.requestImmediateDataFlush()
                }
            } catch (t: Throwable) {
                Timber.e(t, "BrazeEventing.setBrazeUser setEmail failed")
            }
        }
    }

    /**
     * Media tracking is not supported here; the empty string serves as the session id.
     */
    override fun startMediaEventing(id: String, player: ExoPlayer, owner: LifecycleOwner): String {
        return ""
    }

    override fun endMediaEventing(id: String) {

    }

    /**
     * List events are not tracked but always report true.
     */
    override fun listEvent(index: Int, itemsCount: Int): Boolean {
        return true
    }

    /**
     * This and the remaining click, impression, scroll and search hooks are deliberate no-ops for
     * Braze.
     */
    override fun onClickedEvent(state: ProductImageVM) {}

    override fun onClickedEvent(state: LtkHeroImageVM) {}

    override fun onImpressionEvent(state: ProductImageVM) {}

    override fun onImpressionEvent(state: LtkHeroImageVM) {}

    override fun onLaunchedEffectVerticalScrollEvent(list: LazyListState) {}

    override fun onLaunchedEffectVerticalScrollEvent(grid: LazyGridState) {}

    override fun onLaunchedEffectVerticalScrollEvent(grid: LazyStaggeredGridState) {}

    override fun onSearchResultsEvent(searchResults: List<Wish>) {}

    override fun onSearchResultsEvent(searchResults: ConsumerSearchPostsResponse) {}

    override fun onImpressionEvent(state: BrandProfileVM) {}

    override fun onImpressionEvent(state: LTKVideoPlayerVM) {}

    override fun onClickedEvent(ltkWithProduct: LtkWithProduct) {}
}
