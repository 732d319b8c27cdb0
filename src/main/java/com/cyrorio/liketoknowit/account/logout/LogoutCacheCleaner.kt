/*
 * Resets this app's user-scoped local state on logout through a single entry point that runs a
 * fixed, ordered list of named steps. Each step either edits a store directly on the caller's
 * thread or launches a coroutine and returns at once, so when the entry point returns only the
 * direct steps are known to be done. The injected fields are the shared state: they are resolved
 * lazily on first use, so a missing dependency fails inside whichever step touches it first.
 */
package com.cyrorio.liketoknowit.account.logout

import android.content.Context
import android.content.SharedPreferences
import android.webkit.CookieManager
import coil.Coil
import com.bumptech.glide.Glide
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.memory.FeedMemoryCaches
import com.cyrorio.liketoknowit.appeventtracking.NavigationSessionContext
import com.cyrorio.liketoknowit.appeventtracking.impressions.impressionMap
import com.cyrorio.liketoknowit.bukimi.api.PersistentStorage
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.publishers.followers.FollowerCountCache
import com.cyrorio.liketoknowit.video.cache.VideoCache
import com.cyrorio.liketoknowit.watch.WatchLastPlayedVideoCache
import common.CoroutineScope
import common.api.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import memorycache.MemoryCache
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Best-effort clearing of local user-scoped caches on logout (auth token, network caches, Room rows,
 * image/video caches, etc.). Every step is guarded by runCatching so a failure in one cache cannot
 * prevent logout from completing.
 *
 * Disk/DB clearing work runs on [common.CoroutineScope.getIoScope] (fire-and-forget). In-memory
 * caches (feed memory map, follower count, navigation session, impression map) are cleared
 * synchronously. Image disk caches (Glide/Coil) are cleared asynchronously.
 */
internal object LogoutCacheCleaner : KoinComponent {

    /**
     * Selected home feed segment (user-scoped; must not survive logout).
     */
    const val PREF_SELECTED_SEGMENT = "home.selectedSegment"

    /**
     * Segment template id (user-scoped; must not survive logout).
     */
    const val PREF_SELECTED_SEGMENT_ID = "home.selectedSegmentId"

    /**
     * Curated interest ids for the For You feed (user-scoped).
     */
    const val PREF_CURATED_INTEREST_IDS = "home.curatedInterestIds"

    /**
     * If true, the saved-posts opt-in sheet was already shown and decision was recorded.
     */
    const val PREF_HAS_SHOWN_SAVED_VISIBILITY = "has_shown_saved_visibility_sheet"

    /**
     * User's saved-posts public opt-in.
     */
    const val PREF_SAVED_POSTS_PUBLIC = "saved_posts_public"

    /**
     * User's saved-products public opt-in.
     */
    const val PREF_SAVED_PRODUCTS_PUBLIC = "saved_products_public"

    /**
     * Koin's inject() resolves on first access, so a missing definition throws inside the step
     * that first touches it, where runStep or that step's own try/catch handles it.
     */
    private val api: Api by inject()
    private val appDatabase: AppDatabase by inject()
    private val sPreferences: SharedPreferences by inject()
    private val followerCountCache: FollowerCountCache by inject()
    private val watchLastPlayedVideoCache: WatchLastPlayedVideoCache by inject()


    /**
     * Steps run one after another in this order, and launched steps are not awaited. A caller that
     * reads caches right after this returns may still see old disk, Room or network data.
     */
    fun clearAllUserScopedCachesOnLogout(context: Context) {
        // runCatching catches any Throwable thrown while the block runs. For launched steps that
        // only covers the launch itself, which is why each coroutine body has its own try/catch.
        fun runStep(name: String, block: () -> Unit) {
            runCatching(block).onFailure { t ->
                Timber.w(t, "ANDROID-1593 %s failed", name)
            }
        }

        // Launched first but not awaited, so it may still be running after later steps and after
        // this function returns.
        runStep("clearKmpApplicationStorageNetworkCache") { clearKmpApplicationStorageNetworkCache() }
        runStep("clearBukimiAuthToken") { clearBukimiAuthToken(context) }
        runStep("clearWebViewCookies") { clearWebViewCookies() }
        runStep("clearCreatorFollowedTable") { clearCreatorFollowedTable() }
        runStep("clearGenChatSessions") { clearGenChatSessions(context) }
        runStep("clearInMemoryMemoryCache") { clearInMemoryMemoryCache() }
        runStep("clearFeedMemoryCaches") { clearFeedMemoryCaches() }
        runStep("clearFollowerCountCache") { clearFollowerCountCache() }
        runStep("clearNavigationSessionContext") { clearNavigationSessionContext() }
        runStep("clearHomeFeedUserScopedPrefs") { clearHomeFeedUserScopedPrefs(context) }
        runStep("clearInterestLedDefaultSegmentPrefs") { clearInterestLedDefaultSegmentPrefs() }
        runStep("clearImpressionMap") { clearImpressionMap() }
        runStep("clearPostEngagementTracker") { clearPostEngagementTracker() }
        runStep("clearWatchLastPlayedVideoCache") { clearWatchLastPlayedVideoCache() }
        runStep("clearExoHlsVideoCache") { clearExoHlsVideoCache(context) }
        runStep("clearSavedVisibilityPrefs") { clearSavedVisibilityPrefs() }
        runStep("clearImageDiskCaches") { clearImageDiskCaches(context) }
    }

    internal fun clearKmpApplicationStorageNetworkCache() {
        CoroutineScope.getIoScope().launch(Dispatchers.IO) {
            try {
                api.clearAllCaches()
            } catch (e: Throwable) {
                Timber.w(e, "ANDROID-1593 api.clearAllCaches failed")
            }
        }
    }

    internal fun clearBukimiAuthToken(context: Context) {
        // The stored token is overwritten with the literal "{}", not removed, so a later read
        // finds that value rather than nothing.
        val blankToken = "{}"
        // A new PersistentStorage is built from the given context on each call; no instance is
        // kept.
        val persistentStorage = PersistentStorage(context)
        persistentStorage.persistAuthToken(blankToken)
    }

    internal fun clearWebViewCookies() {
        /**
         * Clear auth/link cookies so logged-out session cannot reuse in-memory browser session.
         */
        val cookieManager = CookieManager.getInstance()
        // Remove *all* cookies (not only session cookies), then flush after the callback so
        // disk-backed storage commits.
        cookieManager.removeAllCookies {
            // The flush runs inside the removal callback, after this function has returned, so
            // runStep cannot catch its failure; it has its own runCatching instead.
            runCatching { cookieManager.flush() }
                .onFailure { t -> Timber.w(t, "ANDROID-1593 CookieManager.flush failed") }
        }
        // Called straight after removeAllCookies without waiting for its callback. The null
        // argument means no completion callback is wanted.
        cookieManager.removeSessionCookies(null)
    }

    internal fun clearCreatorFollowedTable() {
        CoroutineScope.getIoScope().launch(Dispatchers.IO) {
            try {
                // Deletes every row in the creator-followed table.
                appDatabase.creatorFollowedDao.clearAll()
            } catch (e: Throwable) {
                Timber.w(e, "ANDROID-1593 creatorFollowedDao.clearAll failed")
            }
        }
    }

    internal fun clearGenChatSessions(context: Context) {
        // clear() drops every key in GEN_CHAT_PREF_FILE, and commit() writes to disk synchronously
        // on the calling thread before returning.
        context.getSharedPreferences(GEN_CHAT_PREF_FILE, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .commit()
    }

    internal fun clearInMemoryMemoryCache() {
        MemoryCache.clearAll()
    }

    internal fun clearFeedMemoryCaches() {
        // The "logout" reason string is passed through to FeedMemoryCaches.
        FeedMemoryCaches.clearAll(reason = "logout")
    }

    internal fun clearFollowerCountCache() {
        followerCountCache.clear()
    }

    internal fun clearNavigationSessionContext() {
        NavigationSessionContext.reset()
    }

    internal fun clearHomeFeedUserScopedPrefs(context: Context) {
        // Only these three keys are removed, so any other keys in HOME_PREF_FILE survive logout.
        context.getSharedPreferences(HOME_PREF_FILE, Context.MODE_PRIVATE)
            .edit()
            .remove(PREF_SELECTED_SEGMENT)
            .remove(PREF_SELECTED_SEGMENT_ID)
            .remove(PREF_CURATED_INTEREST_IDS)
            .commit()
    }

    internal fun clearInterestLedDefaultSegmentPrefs() {
        AppConfig.resetShowForYouInsteadOfFollowing()
    }

    internal fun clearImpressionMap() {
        impressionMap.clear()
    }

    internal fun clearPostEngagementTracker() {
        PostEngagementTracker.clearOnLogout()
    }

    internal fun clearWatchLastPlayedVideoCache() {
        CoroutineScope.getIoScope().launch(Dispatchers.IO) {
            try {

                // Runs on the IO scope like the other disk-backed steps; a failure is logged here
                // and the remaining steps are unaffected.
                watchLastPlayedVideoCache.clearCache()
            } catch (e: Throwable) {
                Timber.w(e, "ANDROID-1593 WatchLastPlayedVideoCache.clearCache failed")
            }
        }
    }

    internal fun clearExoHlsVideoCache(context: Context) {
        CoroutineScope.getIoScope().launch(Dispatchers.IO) {
            try {
                // The context is captured by the coroutine and used after this function has
                // returned.
                VideoCache.clear(context)
            } catch (e: Throwable) {
                Timber.w(e, "ANDROID-1593 VideoCache.clear failed")
            }
        }
    }

    internal fun clearSavedVisibilityPrefs() {
        // Edits the injected SharedPreferences instance, not HOME_PREF_FILE, so these keys are
        // separate from the home feed keys above.
        sPreferences.edit()
            .remove(PREF_HAS_SHOWN_SAVED_VISIBILITY)
            .remove(PREF_SAVED_POSTS_PUBLIC)
            .remove(PREF_SAVED_PRODUCTS_PUBLIC)
            .commit()
    }

    internal fun clearImageDiskCaches(context: Context) {
        CoroutineScope.getIoScope().launch(Dispatchers.IO) {
            // Glide requires clearDiskCache to run off the main thread, which the IO dispatcher
            // ensures. A separate runCatching means a Glide failure still lets Coil's cache be
            // cleared.
            runCatching { Glide.get(context).clearDiskCache() }
                .onFailure { t -> Timber.w(t, "ANDROID-1593 Glide.clearDiskCache failed") }
            // diskCache is nullable. If the Coil loader has no disk cache, the safe call skips
            // clearing without error.
            runCatching { Coil.imageLoader(context).diskCache?.clear() }
                .onFailure { t -> Timber.w(t, "ANDROID-1593 Coil.diskCache.clear failed") }
        }
    }


    /**
     * Preferences file read by clearHomeFeedUserScopedPrefs; only the three PREF_SELECTED/CURATED
     * keys in it are touched.
     */
    const val HOME_PREF_FILE = "ltk_home_prefs"

    /**
     * Preferences file that clearGenChatSessions empties completely.
     */
    const val GEN_CHAT_PREF_FILE = "ltk_gen_chat"
}
