/*
 * Runs a foreground service that detects new screenshots, processes them on device and starts a
 * fingerprint search for them. onCreate chooses one detector: a poller on API 23 exactly, or a
 * content-resolver watcher on any other level. Both detectors pass each screenshot path to
 * onScreenshotTaken, which posts a bus event and calls initOpenCV. initOpenCV checks login and
 * permissions and loads OpenCV on the disk-IO executor. It then runs either a full scan of saved
 * screenshots or a single-file match, each ending in a fingerprint search when the device is
 * online. onStartCommand turns a null intent into a full-scan request; onDestroy stops whichever
 * detector was chosen.
 */
package com.cyrorio.liketoknowit.screenshots

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.SplashActivity
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.app.AppExecutors
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.screenshots.api.FingerprintSearchManager
import com.cyrorio.liketoknowit.utilities.FilesUtilities
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.ScreenshotPermissionHelper
import java.io.File
import org.koin.android.ext.android.getKoin
import org.opencv.android.BaseLoaderCallback
import org.opencv.android.LoaderCallbackInterface
import org.opencv.android.OpenCVLoader
import timber.log.Timber

class ScanScreenshotsService : LifecycleService() {
    /**
     * Read from User on every access, so a login or logout between calls is seen by initOpenCV.
     */
    private val currentUser: User?
        get() = User.currentUser
    /**
     * Resolved from the Koin root scope on first use; the !! throws if no root scope is set at
     * that point.
     */
    private val appDatabase: AppDatabase by lazy {
        getKoin().scopeRegistry.rootScope!!.get<AppDatabase>(AppDatabase::class, null, null)
    }
    /**
     * Set only when isM is true; it is mutually exclusive with shotWatch.
     */
    private var shotPoll: ScreenShotPoll? = null
    private var shotWatch: ShotWatch? = null
    private var mNotificationManager: NotificationManager? = null
    /**
     * True only on API 23 exactly, and it picks the same branch in onCreate, startWatching and
     * onDestroy.
     */
    private var isM: Boolean = false
    /**
     * Assigned only in initServiceNotif, which runs on API 26 and later; startWatching rebuilds
     * its notification from it there.
     */
    private var notifBuilder: NotificationCompat.Builder? = null

    /**
     * Always returns null, so the service cannot be bound and runs only through start commands.
     */
    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Paired with the unregister call in onDestroy.
        MainBus.sBus.register(this)
        mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        isM = Build.VERSION.SDK_INT == Build.VERSION_CODES.M
        // Before O the notification has no channel; from O on, a channel is created before going
        // to the foreground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            initServiceNotifPreO()
        } else {
            initServiceNotif()
        }

        if (isM) {
            // The poller and the watcher both hand over only the screenshot's path, so later steps
            // see a path string and not the detector's object.
            shotPoll = ScreenShotPoll(applicationContext) { screenshot -> onScreenshotTaken(screenshot.path) }
        } else {
            shotWatch = ShotWatch(contentResolver) { screenshot -> onScreenshotTaken(screenshot.path) }
        }
        // The observer is bound to this service's lifecycle and is removed when the service is
        // destroyed; it only writes a log line.
        FingerprintSearchManager.get(lifecycleScope).resultSource.observe(this,
            Observer {
                Timber.d("+++++++++           +++++ +++ + + +++ + + +++ + +")
            })

        NotificationsHelper.closeNotification(baseContext)
    }


    override fun onStartCommand(intentIn: Intent?, flags: Int, startId: Int): Int {
        var intent = intentIn
        // A restart after START_STICKY delivers a null intent, so it is handled as a full scan of
        // saved screenshots.
        if (intent == null) {
            intent = Intent("MATCH_MY_SCREENSHOTS")
        }
        Timber.d("onStartCommand")
        super.onStartCommand(intentIn, flags, startId)

        val action = intent.action
        val filePath = intent.getStringExtra(ARG_FILE_PATH)
        // The action is checked first: an intent with action MATCH_MY_SCREENSHOTS and a FILE_PATH
        // extra runs only the full scan and ignores the path.
        if (action != null && action == "MATCH_MY_SCREENSHOTS") {
            initOpenCV(null)
        } else if (filePath != null && !TextUtils.isEmpty(filePath)) {
            onScreenshotTaken(filePath)
        }
        // Watching starts on every start command, whichever branch above ran, and also when
        // neither branch ran.
        startWatching(startId)

        // Asks the system to recreate the service after it is killed; the null intent that follows
        // is handled above.
        return Service.START_STICKY
    }

    private fun startWatching(startId: Int) {
        Timber.d("startWatching")
        // On API 23 the poller is scheduled and no foreground call is made here.
        if (isM) {
            shotPoll?.schedule(1000, 5000)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Posts the builder's notification again, using startId as the foreground
                // notification ID.
                startForeground(startId, notifBuilder?.build())
            }
            shotWatch?.register()
        }
    }

    /**
     * Loads every saved screenshot, asks ScreenshotMatcher for the new ones, processes each one
     * and tracks how many there were. If the device is online it then runs a fingerprint search.
     * Any exception stops the remaining steps and is only printed.
     */
    internal fun matchMyScreenshots() {
        try {
            val savedScreenshots = appDatabase.screenshotsDao.loadAllScreenshots()
            val detectedScreenshots = ScreenshotMatcher().getNewScreenshots(savedScreenshots, applicationContext)

            // A null or empty result skips processing and tracking, but the online search below
            // still runs.
            if (detectedScreenshots?.isNotEmpty() == true) {
                for (screenshot in detectedScreenshots) {
                    ImageProcessingController.getImageProcessingController().process(screenshot, applicationContext)
                }
                AmplitudeTrackingManager.screenshotDetected(detectedScreenshots.size)
            }
            if (NetworkUtilities.isOnline()) {
                val manager = FingerprintSearchManager.get(lifecycleScope)
                manager.searchFingerprint(applicationContext, lifecycle)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns early when the file does not exist. Otherwise it processes the file, then searches
     * for that single screenshot only if the device is online and the screenshot has a non-empty
     * fingerprint.
     */
    internal fun matchMyScreenshot(filePath: String?) {
        if (!FilesUtilities.isFileExists(filePath)) {
            return
        }

        val screenshot = Screenshot(File(filePath ?: ""))
        ImageProcessingController.getImageProcessingController().process(screenshot, applicationContext)

        if (NetworkUtilities.isOnline() && !TextUtils.isEmpty(screenshot.fingerprint)) {
            val screenshotList: ArrayList<Screenshot> = ArrayList()
            screenshotList.add(screenshot)

            val manager = FingerprintSearchManager.get(lifecycleScope)
            manager.searchFingerprint(screenshotList, applicationContext, lifecycle)
        }
    }

    /**
     * Returns without any work unless the user is logged in, screenshotting is allowed and read
     * permission is held. A null or empty strPath later selects the full scan; any other value
     * selects the single-file match.
     */
    private fun initOpenCV(strPath: String?) {
        if (currentUser?.isLoggedIn != true) {
            return
        }
        val mAppContext = baseContext
        if (!ScreenshotPermissionHelper.isScreenshottingAllowed() || !ScreenshotPermissionHelper.hasReadPermissions()) {
            return
        }
        val loaderCallback = object : BaseLoaderCallback(mAppContext) {
            override fun onManagerConnected(status: Int) {
                when (status) {
                    LoaderCallbackInterface.SUCCESS -> {
                        if (TextUtils.isEmpty(strPath)) {
                            matchMyScreenshots()
                        } else {
                            matchMyScreenshot(strPath)
                        }
                    }
                    else -> {
                        // Any status other than SUCCESS is passed to the base class's handling,
                        // and no matching runs.
                        super.onManagerConnected(status)
                    }
                }
            }
        }

        // initDebug runs on the disk-IO executor. When the library is bundled, the matching work
        // also runs on that executor's thread.
        val executor = AppExecutors.getAppExecutors().diskIO()
        executor.execute {
            if (!OpenCVLoader.initDebug()) {
                Timber.d("Internal OpenCV library not found. Using OpenCV Manager for initialization")
                // When no bundled library is found, initialisation goes through OpenCV Manager for
                // version 3.2.0, and loaderCallback is called later with the result.
                OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_2_0, this, loaderCallback)
            } else {
                Timber.d("OpenCV library found inside package. Using it!")
                loaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS)
            }
        }
    }

    /**
     * Used before O: tapping the notification opens SplashActivity, and the service enters the
     * foreground right away with SERVICE_CHANNEL_ID.
     */
    private fun initServiceNotifPreO() {
        val splashIntent = Intent(this, SplashActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 0, splashIntent, 0)
        val notification = NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_screenshots_vector_15dp)
            .setContentTitle(resources.getString(R.string.screenshot_notif_title))
            .setContentText(resources.getString(R.string.screenshot_notif_body))
            .setContentIntent(pendingIntent)
            .build()
        startForeground(SERVICE_CHANNEL_ID, notification)
    }

    private fun initServiceNotif() {
        // Tapping the notification sends a VIEW intent for the app's own URI scheme instead of
        // naming an activity.
        val deepLinkIntent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("com.cyrorio.liketoknowit://com.cyrorio.liketoknowit")
        }
        val deepLinkPendingIntent = PendingIntent.getActivity(applicationContext, 0, deepLinkIntent, 0)

        val title: String = applicationContext.getString(R.string.screenshot_notif_title)
        val text: String = applicationContext.getString(R.string.screenshot_notif_body)
        val smallIcon = R.drawable.ic_notification_vector
        // SERVICE_CHANNEL_NAME is the channel ID here and must match the channel created below.
        notifBuilder = NotificationCompat.Builder(this, SERVICE_CHANNEL_NAME)
            .setSmallIcon(smallIcon)
            .setContentTitle(title)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setContentIntent(deepLinkPendingIntent)

        // The channel must exist before startForeground posts to it on O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = applicationContext.getString(R.string.app_name)
            val channel = NotificationChannel(SERVICE_CHANNEL_NAME, name, NotificationManager.IMPORTANCE_MIN) // low priority notification
            channel.setShowBadge(false)
            mNotificationManager?.let {
                it.createNotificationChannel(channel)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(SERVICE_CHANNEL_ID, notifBuilder?.build())
        }
    }

    /**
     * Tracking and the ScreenshotTaken bus post happen for every detected screenshot, even when
     * initOpenCV's checks then return without matching.
     */
    fun onScreenshotTaken(filePath: String) {
        AmplitudeTrackingManager.logEvent("/application/screenshot")
        MainBus.sBus.post(ScreenshotTaken(filePath))
        Timber.d("START ==================================================")
        initOpenCV(filePath)
    }

    override fun onDestroy() {
        Timber.d("onDestroy")
        MainBus.sBus.unregister(this)
        // Stops only the detector chosen in onCreate; notification SERVICE_CHANNEL_ID is cancelled
        // only in the non-API-23 branch.
        if (isM) {
            shotPoll?.cancel()
            shotPoll?.purge()
            shotPoll = null
        } else {
            shotWatch?.unregister()
            mNotificationManager?.cancel(SERVICE_CHANNEL_ID)
        }
        super.onDestroy()
    }

    /**
     * Starts ScreenshotServiceStarterActivity rather than the service itself; that activity asks
     * the application to start the service.
     */
    class ScreenshotServiceRestarter : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            Timber.d("Starting screenshot service")
            val starterIntent = Intent(context, ScreenshotServiceStarterActivity::class.java)
            // A receiver's context is not an activity, so the activity needs NEW_TASK to be
            // started from it.
            starterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(starterIntent)
        }
    }

    companion object {
        /**
         * Key of the extra that onStartCommand reads to match one screenshot file.
         */
        const val ARG_FILE_PATH = "FILE_PATH"
        /**
         * Notification ID used in startForeground and in the cancel call in onDestroy.
         */
        private val SERVICE_CHANNEL_ID = 1001
        /**
         * Used as the notification channel ID, not as a name shown to the user.
         */
        private val SERVICE_CHANNEL_NAME = "screenshot_service_channel"
    }
}
