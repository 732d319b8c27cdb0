/*
 * Decides whether to prompt for an app update through the Play Core AppUpdateManager, then drives
 * the prompt, the download and the restart. check asks the manager for update info, walks the
 * config entries in order on the IO scope, takes the first entry that matches the current version,
 * and switches to the main scope to show a flexible or immediate dialog. Flexible entries count a
 * grace period from the store's staleness days or from dates kept in AppConfig; once that period
 * is used up, the entry is shown as an immediate dialog. Each dialog sets the shared updateType,
 * which startUpdateForResult later reads to choose the flow type and request code. A flexible
 * download registers an install listener that shows a progress notification and a restart
 * snackbar.
 */
package com.cyrorio.liketoknowit.inappupdate

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import applicationstorage.ApplicationStorage
import applicationstorage.debugconfig.ApplicationStorageDebugConfig
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.SplashActivity
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.KotlinExtensions.getActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions.nullIf0
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publisher_flow.createpost.HighlightButton
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.utilities.ToastFactory
import common.ConfigSettings
import common.CoroutineScope
import common.api.Api
import common.extensions.KotlinExtensions.nullIfBlank
import kotlinx.coroutines.launch
import models.InAppUpdateInfo
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import java.util.Locale

/**
 * Dialogs get the context directly, but snackbars, finishing and starting update flows go through
 * getActivity, so those steps do nothing when it yields null.
 */
class CheckForInAppUpdate(val context: Context) : KoinComponent {

    companion object {
        /**
         * Days a flexible update may be postponed before it becomes immediate, when the config gives no grace period.
         */
        const val DEFAULT_GRACE_PERIOD_IN_DAYS = 30

        /**
         * In the last days of the grace period before a flexible update becomes immediate, the user is reminded more often.
         */
        const val START_CHECKING_EVERY_DAY_IN_DAYS = 7

        /**
         * Before those last days, the user is reminded on days that are a multiple of this since the last reminder.
         */
        const val PERIODIC_CHECK_INTERVAL_IN_DAYS = 4

        /**
         * 1000 × 60 × 60 × 4 = 14,400,000 ms.
         */
        const val FOUR_HOURS_IN_MILLIS = (1000 * 60 * 60 * 4).toLong()
        const val SHOW_NO_MATTER_WHAT = 0

        /**
         * Compared with each config entry's type through eq to choose the flexible or immediate
         * branch.
         */
        const val FLEXIBLE = "flexible"
        const val IMMEDIATE = "immediate"

        /**
         * Passed as request codes to startUpdateFlowForResult, so an activity result can tell
         * which flow ran.
         */
        const val RESULT_IN_APP_UPDATE_FLEXIBLE = 18824
        const val RESULT_IN_APP_UPDATE_IMMEDIATE = 18745
        /**
         * 18824 − 6000 = 12824; notify and cancel share this id, so progress updates replace one
         * notification.
         */
        const val NOTIFICATION_ID = RESULT_IN_APP_UPDATE_FLEXIBLE - 6000
        const val ONE_DAY_IN_MILLIS = 86400000L // 24 * 60 * 60 * 1000
    }

    private val toastFactory: ToastFactory by inject()
    private val appUpdateManager: AppUpdateManager by inject()
    internal val applicationStorage: ApplicationStorage by inject()
    private val api: Api by inject()
    private val applicationStorageDebugConfig: ApplicationStorageDebugConfig by inject()

    /**
     * These strings are read at construction, so the context must resolve resources then.
     */
    private val DEFAULT_IMMEDIATE_TITLE: String = context.getString(R.string.required_update_available)
    private val DEFAULT_FLEXIBLE_TITLE: String = context.getString(R.string.update_available)
    private val DEFAULT_IMMEDIATE_DESCRIPTION: String = context.getString(R.string.please_update_now_if_possible_to_continue_using_the_app)
    private val DEFAULT_FLEXIBLE_DESCRIPTION: String = context.getString(R.string.please_update_now_if_possible)

    /**
     * Entry order matters, because check stops at the first matching entry; setInAppUpdateInfo
     * swaps the list for later checks.
     */
    private var inAppUpdateInfo: List<InAppUpdateInfo> = ConfigSettings.inAppUpdateInfo
    /**
     * getToComparable turns "6.14.0.16452" into "006" + "014" + "000" + "0000016452" =
     * "0060140000000016452".
     */
    val currentBuildVersion = getToComparable("6.14.0.16452")
    /**
     * Removing the ten-digit build part of "0060140000000016452" leaves "006014000", the padded
     * major, minor and bugfix version.
     */
    val currentVersion = try { currentBuildVersion.dropLast(10) } catch (e: Exception) { currentBuildVersion }
    /**
     * Set by the loop in check and read by the dialogs for their title and description; a null
     * title or description falls back to the defaults.
     */
    private var currentConfigInfo: InAppUpdateInfo? = null
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

    /**
     * Starts as IMMEDIATE, so checkStuckUpdate uses an immediate flow unless a flexible dialog has
     * set FLEXIBLE first.
     */
    private var updateType: Int = AppUpdateType.IMMEDIATE

    fun getInAppUpdateInfo(): List<InAppUpdateInfo> {
        return inAppUpdateInfo
    }

    fun setInAppUpdateInfo(inAppUpdateInfo: List<InAppUpdateInfo>) {
        this.inAppUpdateInfo = inAppUpdateInfo
    }

    fun check() {
        getListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && IsFeatureFlag.allowInAppUpdate() || api.buildConfig.IS_DEBUG && applicationStorageDebugConfig.forceDebugInAppUpdate) {
                // The entry loop runs on the IO scope, and every dialog is launched on the main
                // scope.
                CoroutineScope.ioScope.launch {

                    setTestConfigRec()

                    for (configInfo in inAppUpdateInfo) {
                        currentConfigInfo = configInfo

                        // Only entries whose version field is exactly "1.0.0" can match.
                        val isBuildVersion = configInfo.version == "1.0.0"
                        val isMajorMinorBugfix = isUpdateFromBuildVersion(configInfo)
                        val isUpdateFromMajorVersion = isUpdateFromVersion(configInfo)
                        // isUpdateToVersion is true once the current version is past
                        // updateToVersion, so negating it skips entries whose upper bound has been
                        // passed.
                        val isNotPrunedVersion = !isUpdateToVersion(configInfo)
                        val isFlexible = configInfo.type?.eq(FLEXIBLE) == true
                        val isImmediate = configInfo.type?.eq(IMMEDIATE) == true

                        if (isBuildVersion && (isMajorMinorBugfix || isUpdateFromMajorVersion) && isNotPrunedVersion) {
                            when {

                                isFlexible -> {
                                    // A forced immediate update skips flexible entries.
                                    if (applicationStorage.debugConfig.forceImmediate == true) continue
                                    // Grace days are counted against updateFromVersion if it is
                                    // non-blank, else updateFromBuildVersion, else the current
                                    // build.
                                    val matchVersion = configInfo.updateFromVersion.nullIfBlank() ?: configInfo.updateFromBuildVersion ?: currentBuildVersion
                                    val daysAllowed = configInfo.gracePeriodInDays ?: DEFAULT_GRACE_PERIOD_IN_DAYS
                                    val daysGiven = getGracePeriodConsumed(info, matchVersion, daysAllowed)

                                    // With 30 days allowed, 30 consumed days turn the entry into
                                    // an immediate dialog; 10 consumed days leave 20 days in the
                                    // flexible message if timeToNotify agrees.
                                    if (daysGiven >= daysAllowed) {
                                        CoroutineScope.mainScope.launch { updateImmediateFromFlexible(info, configInfo) }
                                    } else if (timeToNotify(daysGiven, daysAllowed, System.currentTimeMillis())) {
                                        CoroutineScope.mainScope.launch { updateFlexible(info, daysAllowed - daysGiven) }
                                    }
                                }

                                isImmediate -> {
                                    // Immediate updates switched off skip immediate entries.
                                    if (applicationStorage.debugConfig.forceImmediate == false) continue
                                    CoroutineScope.mainScope.launch { updateImmediate(info) }
                                }

                            }
                            // Reached for the first matching entry whatever its type, so later
                            // entries are not looked at; only the two continue statements move on
                            // to the next entry.
                            break
                        }
                    }

                }
            }
        }
    }

    /**
     * "6.14.0.16452" gives "6.14.0" + "." + (16452 − 1) = "6.14.0.16451"; with no fourth part it
     * uses 1 − 1 = 0, and a non-numeric part is logged and gives null.
     */
    private fun getTestBuildNumber(): String? {
        return try {
            val initialVersion = "6.14.0.16452".substringBeforeLast(".") + "." + ((("6.14.0.16452".split(".").getOrNull(3)?.toInt()) ?: 1) - 1)
            initialVersion
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    /**
     * If the store reports a developer-triggered update in progress, the flow is started again
     * with the current updateType; if the download is complete, the restart snackbar is shown.
     */
    fun checkStuckUpdate() {
        if (context.getActivity() != null) {
            getListener { info ->
                when {
                    info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> startUpdateForResult(info)
                    info.installStatus() == InstallStatus.DOWNLOADED -> notifyDownloaded()
                }
            }
        }
    }

    // Notifies when no grace days are used yet, every 20 hours in the last days of the grace period,
    // and otherwise on days that are a multiple of the check interval since the last notification.
    fun timeToNotify(gracePeriodGiven: Int, gracePeriodAllowed: Int, now: Long): Boolean {
        Timber.d("inappupdate: timeToNotify($gracePeriodGiven, $gracePeriodAllowed, $now)")
        // Example: 30 allowed and 25 consumed leaves 5 days, fewer than 7, so the 20-hour rule
        // applies.
        val timeLeft = gracePeriodAllowed - gracePeriodGiven

        val flexibleUpdateLastNotifiedOnDate = AppConfig.flexibleUpdateLastNotifiedOnDate
        return when {
            gracePeriodGiven <= 0 -> true // Always notify the first time.
            timeLeft < START_CHECKING_EVERY_DAY_IN_DAYS -> {
                val timeSinceLastNotification = now - flexibleUpdateLastNotifiedOnDate

                timeSinceLastNotification > 72000000L // Every 20 hours
            }
            else -> {
                // The division rounds down to whole days. With 8 days left and 4 days since the
                // last notification, 4 % 4 == 0 notifies, and 5 days would not. Day 0 does not
                // notify, so launches on the same day do not notify again.
                val daysSinceLastNotification = ((now - flexibleUpdateLastNotifiedOnDate) / ONE_DAY_IN_MILLIS)

                daysSinceLastNotification > 0L && daysSinceLastNotification % PERIODIC_CHECK_INTERVAL_IN_DAYS == 0L
            }
        }
    }

    /*
     * Shows the immediate update dialog with its default texts, then restores the config texts.
     */
    internal fun updateImmediateFromFlexible(info: AppUpdateInfo, configInfo: InAppUpdateInfo) {
        // With the config texts cleared, updateImmediate falls back to the default immediate title
        // and description.
        currentConfigInfo?.title = null
        currentConfigInfo?.description = null

        updateImmediate(info)

        currentConfigInfo?.title = configInfo.title
        currentConfigInfo?.description = configInfo.description
    }

    /**
     * Any debug value other than 999 takes precedence: with 30 days allowed and 5 set, 25 days
     * count as consumed. Otherwise the Play staleness days are used, and as a last resort the
     * whole days since the stored first-notified date.
     */
    internal fun getGracePeriodConsumed(info: AppUpdateInfo, version: String, daysAllowed: Int): Int {
        val days = applicationStorage.debugConfig.getDaysUntilFlexibleBecomesImmediate()
        return when {
            days != 999 -> daysAllowed - days
            info.clientVersionStalenessDays() != null -> info.clientVersionStalenessDays()!!
            else -> {
                val now = System.currentTimeMillis()
                val then = getPrefsDate(version)
                ((now - then) / ONE_DAY_IN_MILLIS).toInt()
            }
        }
    }

    private fun getPrefsDate(matchVersion: String): Long {
        // If nullIf0 yields null, setPrefsDate stores the current time, and that time is returned,
        // so zero days are consumed.
        val then = AppConfig.flexibleUpdateFirstNotifiedOnDate.nullIf0() ?: setPrefsDate(matchVersion)
        // A different stored version resets the date for later calls, but this call still returns
        // the date read above.
        if (AppConfig.flexibleUpdateFirstNotifiedForVersion != matchVersion) setPrefsDate(matchVersion)
        return then
    }

    /**
     * Stores the start of the grace period together with the version it belongs to, and returns
     * that time.
     */
    private fun setPrefsDate(initialVersion: String): Long {
        val now = System.currentTimeMillis()
        AppConfig.flexibleUpdateFirstNotifiedOnDate = now
        AppConfig.flexibleUpdateFirstNotifiedForVersion = initialVersion
        return now
    }

    /**
     * The Task API runs success listeners on the main thread unless an executor is given; a failed
     * task never calls runWhenDone.
     */
    private fun getListener(runWhenDone: (AppUpdateInfo) -> Unit): Task<AppUpdateInfo> {
        return appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            runWhenDone(info)
        }
    }

    internal fun isUpdateFromBuildVersion(configInfo: InAppUpdateInfo): Boolean {
        // A blank or null bound gives false. Example: "6.14.0.16000" pads to
        // "0060140000000016000", which is below the current "0060140000000016452" as a string, so
        // the result is true.
        return configInfo.updateFromBuildVersion.nullIfBlank()?.let { currentBuildVersion > getToComparable(it) } == true
    }

    internal fun isUpdateFromVersion(configInfo: InAppUpdateInfo): Boolean {
        // Compares the nine-character padded versions: "6.13.0" gives "006013000", which is below
        // "006014000", so the result is true.
        return configInfo.updateFromVersion.nullIfBlank()?.let { currentVersion > getToComparable(it) } == true
    }

    internal fun isUpdateToVersion(configInfo: InAppUpdateInfo): Boolean {
        return configInfo.updateToVersion.nullIfBlank()?.let { currentVersion > getToComparable(it) } == true
    }

    /**
     * The time stored here is the last-notified date that timeToNotify measures from.
     */
    internal fun updateFlexible(info: AppUpdateInfo, daysUntilImmediate: Int) {
        updateType = AppUpdateType.FLEXIBLE
        AppConfig.flexibleUpdateLastNotifiedOnDate = System.currentTimeMillis()

        val context = context

        // The first "%d" in the config text becomes the days left, with a floor of 1, so 0 days
        // reads as 1. The right button starts the flexible flow, and the left button only
        // dismisses.
        YesNoMaybeDialog(context,
            title = currentConfigInfo?.title ?: DEFAULT_FLEXIBLE_TITLE,
            message = (currentConfigInfo?.description?.replaceFirst("%d", daysUntilImmediate.coerceAtLeast(1).toString())) ?: DEFAULT_FLEXIBLE_DESCRIPTION,
            rightButtonText = context.getString(R.string.update_ltk),
            leftButtonText = context.getString(R.string.continue_to_app),
            runOnRight = { startFlexibleUpdate(info) },
            runOnLeft = {  },
            highlightButton = HighlightButton.NONE
        )
    }

    /**
     * The left button finishes the activity, or ends the process when no activity is found.
     */
    internal fun updateImmediate(info: AppUpdateInfo) {
        updateType = AppUpdateType.IMMEDIATE
        YesNoMaybeDialog(context,
            title = currentConfigInfo?.title ?: DEFAULT_IMMEDIATE_TITLE,
            message = currentConfigInfo?.description ?: DEFAULT_IMMEDIATE_DESCRIPTION,
            rightButtonText = context.getString(R.string.update_ltk),
            leftButtonText = context.getString(R.string.exit_app),
            runOnRight = { startUpdateForResult(info) },
            runOnLeft = { context.getActivity()?.finish() ?: System.exit(0) },
            highlightButton = HighlightButton.NONE
        )
    }

    // Internal hook, empty in this build.
    internal fun setTestConfigRec() {}

    private fun startFlexibleUpdate(info: AppUpdateInfo) {
        // Shows download progress as a notification and offers a restart once downloaded.
        var shouldNotify = true
        var callsFailed = 0
        // The lambda cannot refer to itself, so it reaches its own registration through this
        // variable to unregister once the download is done.
        var listener: InstallStateUpdatedListener? = null
        val newListener = InstallStateUpdatedListener { state ->
            when (state.installStatus()) {
                InstallStatus.DOWNLOADING -> {
                    // Only the first progress event passes true, so later updates use a
                    // low-importance channel.
                    showNotification(shouldNotify, state.bytesDownloaded(), state.totalBytesToDownload())
                    shouldNotify = false
                }
                InstallStatus.DOWNLOADED -> {
                    listener?.let { appUpdateManager.unregisterListener(it) }
                    notifyDownloaded()
                }
                // callsFailed is already incremented when notifyFailed reads it, so the first
                // failure passes 1; 1 and 2 retry the flow, and 3 shows the toast.
                InstallStatus.FAILED -> callsFailed++.also { notifyFailed(info, callsFailed) }
            }
        }
        listener = newListener
        appUpdateManager.registerListener(newListener)
        startUpdateForResult(info)
    }

    private fun notifyFailed(info: AppUpdateInfo, callsFailed: Int) {
        if (callsFailed < 3) {
            startUpdateForResult(info)
        } else {
            toastFactory.showMessage(context.getString(R.string.update_failed_please_try_again_later))
        }
    }

    private fun notifyDownloaded() {
        // The snackbar sits on the activity's content view until dismissed; its action cancels the
        // progress notification and asks the manager to complete the install.
        context.getActivity()?.findViewById<View>(android.R.id.content)?.let { view ->
            Snackbar.make(view, context.getString(R.string.an_ltk_update_is_being_downloaded), Snackbar.LENGTH_INDEFINITE).let { snackbar ->
                snackbar.setAction(snackbar.context.getString(R.string.restart).uppercase(Locale.ROOT)) {
                    cancelNotification()
                    appUpdateManager.completeUpdate()
                }.setBackgroundTint(ContextCompat.getColor(snackbar.context, R.color.runway_border_weakest))
                    .setTextColor(ContextCompat.getColor(snackbar.context, R.color.runway_text_color_text_stronger))
                    .setActionTextColor(ContextCompat.getColor(snackbar.context, R.color.runway_system_red_500)).show()
            }
        }
    }

    private fun startUpdateForResult(info: AppUpdateInfo) {
        // The request code follows the updateType set by the last dialog shown.
        context.getActivity()?.let { appUpdateManager.startUpdateFlowForResult(info, updateType, it, if (updateType == AppUpdateType.IMMEDIATE) RESULT_IN_APP_UPDATE_IMMEDIATE else RESULT_IN_APP_UPDATE_FLEXIBLE) }
    }

    private fun cancelNotification() {
        notificationManager?.cancel(NOTIFICATION_ID)
    }

    private fun showNotification(shouldNotify: Boolean, bytesDownloaded: Long, totalBytesToDownload: Long) {
        val importance = if (shouldNotify) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_LOW // high only for the first progress update
        val channel = NotificationChannel("ltk-in-app-update", "LTK In App Update", importance)

        notificationManager?.createNotificationChannel(channel)

        // The title changes to the tap-to-install text when the downloaded bytes equal the total.
        NotificationCompat.Builder(context, "ltk-in-app-update")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT) // for under android 26 compatibility
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.pub_ios_icon_liketoknowit_white_grayscale)
            .setContentTitle(if (bytesDownloaded == totalBytesToDownload) context.getString(R.string.tap_to_install) else context.getString(R.string.an_ltk_update_is_being_downloaded))
            .setContentIntent(getNotificationIntent())
            .setProgress(totalBytesToDownload.toInt(), bytesDownloaded.toInt(), false)
            .build().let { notification ->
                notificationManager?.notify(NOTIFICATION_ID, notification)
            }
    }

    /**
     * Opens SplashActivity with its parent stack; FLAG_IMMUTABLE meets the mutability flag that
     * newer Android versions require for PendingIntents.
     */
    private fun getNotificationIntent(): PendingIntent {
        return TaskStackBuilder.create(context).run {
            addNextIntentWithParentStack(Intent(context, SplashActivity::class.java))
            getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    /**
     * Pads each part of a version with zeros so that versions compare correctly as strings.
     * Versions with fewer than three parts are returned unchanged.
     */
    private fun getToComparable(toComparable: String): String {
        val pieces = toComparable.split('.')
        // "6.14" is returned as is, and "6.14.0" becomes "006014000". A non-numeric part becomes
        // zeros, and only the fourth part is padded to ten digits.
        return if (pieces.size < 3) toComparable else pieces.mapIndexed { i, s -> "%${if (i == 3) "010" else "03"}d".format(s.toIntOrNull()?: 0) }.joinToString("")
    }
}
