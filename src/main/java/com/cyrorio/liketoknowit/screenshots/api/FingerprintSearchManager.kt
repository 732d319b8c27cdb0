/*
 * Runs screenshot searches through shared counters. searchFingerprint reads the waiting
 * screenshots on an IO thread, then on the main thread resets the counters and sends every
 * fingerprint in one request. When the reply arrives, it starts SearchResultsHandler on an IO
 * coroutine, passing this manager. saveScreenshots later stores the outcome, reports the counters
 * and posts the match count to resultSource, whose observers learn from it that the search ended.
 * All coroutines run in the given lifecycle's scope, so they are cancelled when that lifecycle is
 * destroyed.
 */
package com.cyrorio.liketoknowit.screenshots.api

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.SplashActivity
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.api.ClientFactory
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.likes.LikesRepository
import com.cyrorio.liketoknowit.likes.model.Like
import com.cyrorio.liketoknowit.likes.model.LikesMainDelta
import com.cyrorio.liketoknowit.screenshots.NotificationsHelper
import com.cyrorio.liketoknowit.screenshots.Screenshot
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent

/**
 * The screenshot search: sends the fingerprints of screenshots to the links search and hands the
 * reply to [SearchResultsHandler], which matches the candidates; then it keeps the outcome: the
 * matched posts' likes, the screenshots with their posts, and the notification of a match.
 * One manager serves the app ([get]).
 */
class FingerprintSearchManager private constructor(scope: CoroutineScope) : KoinComponent {

    /**
     * Resolved on first use rather than at construction.
     */
    private val appDatabase: AppDatabase by lazy(AppDatabaseProvider(this, null, null))

    /**
     * Used by showNotification to turn the liked posts into LTKs with their publishers.
     */
    val likesRepository: LikesRepository by lazy(LikesRepositoryProvider(this, null, null))

    /** The Authorization header value of the signed-in user; null when nobody is signed in. */
    val authorizationToken: String?
        get() = User.currentUser?.authToken?.authorization

    /**
     * The number of matches of each finished search. The handler adds its sources from a worker
     * thread; the mediator plugs them in and out on the main thread.
     */
    val resultSource = MainThreadMediatorLiveData<Int>(scope)

    /** The counts of the running search: matches, failed candidate checks, candidates whose image was unusable. */
    var totalResults = 0
    var totalNumberOfUnsuccessfulChecks = 0
    var totalNumberOfForgivenApiResponses = 0
    /**
     * The number of distinct fingerprints in the running search, reported both at its start and at
     * its end.
     */
    private var pools = 0

    /** Searches the stored screenshots that wait for their search (processed, with no ltk_id yet). */
    fun searchFingerprint(context: Context, lifecycle: Lifecycle) {
        lifecycle.coroutineScope.launch(Dispatchers.IO) {
            val screenshots = appDatabase.screenshotsDao.loadNewScreenshotsWithoutId()
            // file is not stored, so it is rebuilt from path for every loaded row.
            screenshots.forEach { it.file = File(it.path) }
            // The second overload adds a LiveData source to the mediator, which has to happen on
            // the main thread.
            withContext(Dispatchers.Main) { searchFingerprint(screenshots, context, lifecycle) }
        }
    }

    /** Sends the fingerprints of [screenshots] to the links search; the reply goes to [SearchResultsHandler]. */
    fun searchFingerprint(screenshots: List<Screenshot>, context: Context, lifecycle: Lifecycle) {
        // An empty list sends no request and posts nothing, so resultSource observers never hear
        // of it.
        if (screenshots.isEmpty()) return
        totalResults = 0
        totalNumberOfUnsuccessfulChecks = 0
        totalNumberOfForgivenApiResponses = 0
        // Screenshots with equal fingerprints form one pool: fingerprints a, a, b give 3
        // screenshots and 2 pools.
        pools = screenshots.map { it.fingerprint }.distinct().size
        AmplitudeTrackingManager.fpsearchStart(screenshots.size, pools)
        val search = ClientFactory.fingerprintApiClient.searchFingerprint(Fingerprints(screenshots))
        // The source is removed on its first reply, so the handler starts once per search even if
        // the call's LiveData emits again.
        resultSource.addSource(search) { response ->
            resultSource.removeSource(search)
            // The handler loads the candidates' images and waits for them, off the main thread.
            lifecycle.coroutineScope.launch(Dispatchers.IO) {
                SearchResultsHandler(screenshots, response, context, this@FingerprintSearchManager, lifecycle).handle()
            }
        }
    }

    /** Keeps [like] (a matched screenshot's like) in the likes table; runs on the caller's thread. */
    fun saveLike(like: Like) {
        appDatabase.likesDao.insert(like)
    }

    /**
     * Keeps order and duplicates; an empty list gives an empty array.
     */
    fun getLtkIds(likes: List<Like>): Array<String> = likes.map { it.ltkId }.toTypedArray()

    /** Stores [screenshots] with the posts they matched ("UNDEFINED": none) and ends the search. */
    fun saveScreenshots(screenshots: List<Screenshot>, lifecycle: Lifecycle) {
        lifecycle.coroutineScope.launch(Dispatchers.IO) {
            appDatabase.screenshotsDao.insertAll(screenshots)
            // The counters are read when this coroutine runs, after the screenshots are stored.
            AmplitudeTrackingManager.fpsearchComplete(screenshots.size, pools, totalNumberOfForgivenApiResponses,
                totalNumberOfUnsuccessfulChecks, totalResults)
            // postValue is used because this runs off the main thread. If two values are posted
            // before the main thread runs, observers see only the last one.
            resultSource.postValue(totalResults)
        }
    }

    /**
     * Tells the user that a screenshot matched the first post of [likesMainDelta] (the liked
     * posts); tapping the notification opens that post.
     */
    fun showNotification(likesMainDelta: LikesMainDelta?, context: Context) {
        // Returns without notifying or tracking when the delta is null or maps to no posts; only
        // the first post is used.
        val match = likesMainDelta?.let { likesRepository.mapLikesMainDeltaToLtksWithPublisher(it) }?.firstOrNull() ?: return
        // The intent names SplashActivity explicitly and carries the post link as its data.
        // NEW_TASK is needed because the context need not be an Activity.
        val postIntent = Intent(Intent.ACTION_VIEW, Uri.parse(POST_LINK + match.ltk.id), context, SplashActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Request code 0 is shared by all these notifications, but PendingIntents with different
        // data are distinct. So UPDATE_CURRENT only replaces the one for the same post.
        // FLAG_IMMUTABLE is required from Android 12.
        val contentIntent = PendingIntent.getActivity(context, 0, postIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android 8. Creating an existing channel again keeps the user's
        // settings for it and only updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(MATCH_CHANNEL_ID,
                context.getString(R.string.screenshot_matches), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // A null or blank caption falls back to the generic body text, and auto-cancel removes the
        // notification when it is tapped.
        val notification = NotificationCompat.Builder(context, MATCH_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_vector)
            .setContentTitle(context.getString(R.string.matched_screenshot))
            .setContentText(match.ltk.caption?.takeIf { it.isNotBlank() } ?: context.getString(R.string.screenshot_notif_body))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()
        // A fixed id means each new match replaces the previous notification instead of adding
        // another one.
        manager.notify(NotificationsHelper.MATCH_NOTIFICATION_ID, notification)
        AmplitudeTrackingManager.notificationSent(match)
    }

    companion object {
        private const val MATCH_CHANNEL_ID = "screenshot_matches_channel"

        /** The post's link in the app's own scheme; SplashActivity routes it to the post viewer. */
        private const val POST_LINK = "com.cyrorio.liketoknowit://post/"

        /**
         * Volatile together with the synchronized get keeps one manager across threads. Only the
         * first get constructs it, and every get, the first included, moves result delivery to its
         * caller's scope.
         */
        @Volatile
        private var manager: FingerprintSearchManager? = null

        /** The app's manager, delivering its results in [scope] from now on. */
        @JvmStatic
        @Synchronized
        fun get(scope: CoroutineScope): FingerprintSearchManager =
            (manager ?: FingerprintSearchManager(scope).also { manager = it }).apply { resultSource.changeScope(scope) }
    }
}
