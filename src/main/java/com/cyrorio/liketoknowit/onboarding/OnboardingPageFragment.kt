/*
 * Shows one page of a three-page onboarding flow: a title, a description and a looping raw video
 * drawn on a TextureView, with "get started" and "skip" actions. The page index is stored in the
 * arguments by newInstance and read back by getPage, which chooses the text, the video and the
 * tracking names. The fragment registers itself with OnboardingActivity as its OnboardingDelegate.
 * Get started runs a chain of checks and dialogs (storage read, screenshotting, notifications),
 * and every path through that chain calls leave(). leave() reports analytics and then either
 * returns to the caller or opens HomeActivity. The swipe count, visited pages and leave page live
 * in the companion object, so every page instance shares them until leave resets them.
 */
package com.cyrorio.liketoknowit.onboarding

import android.content.Context
import android.content.Intent
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.appcompat.app.AlertDialog
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.screenshots.ScanScreenshotsService
import com.cyrorio.liketoknowit.utilities.AlertUtilities
import com.cyrorio.liketoknowit.utilities.NotificationPermissionsHelper
import com.cyrorio.liketoknowit.utilities.PermissionsUtilities
import com.cyrorio.liketoknowit.utilities.ScreenshotPermissionHelper

import timber.log.Timber

class OnboardingPageFragment : Fragment(), OnboardingDelegate, TextureView.SurfaceTextureListener {
    /**
     * Created in onSurfaceTextureAvailable and released in onSurfaceTextureDestroyed or
     * onDestroyView. It is null whenever no surface is attached, which is why every call on it
     * uses the safe-call operator.
     */
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * Kept so it can be released together with the player.
     */
    private var mSurface: SurfaceTexture? = null
    /**
     * Both contexts are assigned in onActivityCreated. Reading either one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activityContext: Context
    private lateinit var appContext: Context

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.onboarding_page_fragment, container, false)
    }

    /**
     * The view already exists at this point, so setupViews and the view!! lookups below can rely
     * on it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activityContext = activity!!
        appContext = context ?: RsApplication.appContext

        setupViews()
        if (!AppConfig.shouldShowGetStartedButton(appContext)) {
            showGetStartedButton()
        }
        (activityContext as OnboardingActivity).setOnboardingDelegate(this)
    }

    /**
     * The fallback i is used only when there are no arguments; a bundle without PAGE_KEY yields 0.
     * For example, getPage(-1) on a fragment with no arguments gives -1, which the tracking
     * lookups turn into "unknown".
     */
    private fun getPage(i: Int): Int{
        return arguments?.getInt(PAGE_KEY, 0) ?: i
    }

    private fun setupMedia(){
        view!!.findViewById<TextureView>(R.id.textureView)?.let { textureView -> textureView.surfaceTextureListener = this }
    }

    /**
     * For page 1 this sets the current view to "/onboard/permissions" and logs
     * "/onboard/page/permissions".
     */
    override fun logAmplitudePageEvent(){
        ViewTracking.currentView = trackingName
        AmplitudeTrackingManager.logEvent(getAmplitudePageEvent(getPage(-1)))
    }

    /**
     * Marks this page in the shared visited array. An index outside 0..2, such as -1 when there
     * are no arguments, is ignored, so the unique count in leave never exceeds the array size.
     */
    override fun updateUniqueCount(){
        val page = getPage(-1)
        if(page in 0 until visited.size) {
            visited[page] = true
        }
    }

    /**
     * Each call counts as one swipe, both in the Amplitude properties and in the shared
     * swipeCount. The video is rewound before start so every showing begins at the first frame.
     */
    fun startVideo(){
        logAmplitudePageEvent()
        AmplitudeTrackingManager.incrementProperty(SWIPE, 1)
        AmplitudeTrackingManager.incrementProperty(SWIPE_COUNT, 1)
        swipeCount++
        updateUniqueCount()
        // The player can throw IllegalStateException when it is unprepared or in an error state.
        // Seek and start are caught separately so that a failed seek does not stop playback.
        try {
            mMediaPlayer?.seekTo(0)
        } catch (e: IllegalStateException) {
            Timber.d(e, "Unable to seek onboarding video")
        }

        try {
            mMediaPlayer?.start()
        } catch (e: IllegalStateException) {
            Timber.e(e, "Unable to start onboarding video")
        }
    }

    /**
     * Pause and rewind share one try block, so if pause throws, the rewind is skipped as well.
     */
    fun stopVideo(){
        try {
            mMediaPlayer?.pause()
            mMediaPlayer?.seekTo(0)
        } catch (e: IllegalStateException) {
            Timber.e(e, "Unable to stop onboarding video")
        }
    }

    fun showGetStartedButton(){
        view!!.findViewById<Button>(R.id.getStarted)?.let { button -> button.visibility = View.VISIBLE }
    }

    /**
     * The page is read once here. The click listeners copy it into the shared leavePage so that
     * leave reports the page the user left from.
     */
    private fun setupViews() {
        val page = getPage(0)

        view!!.findViewById<TextView>(R.id.title)?.let {
            textView -> textView.text = getTitle(page)
        }

        view!!.findViewById<TextView>(R.id.description)?.let {
            textView -> textView.text = getDescription(page)
        }
        setupMedia()

        view!!.findViewById<Button>(R.id.getStarted)?.let { cta ->
            cta.setOnClickListener {
                // This logs "/onboard/cta".
                AmplitudeTrackingManager.logEvent(TRACKING_NAME + GET_STARTED)
                leavePage = page
                getPermissions()
            }
        }

        // Skip bypasses every permission prompt and calls leave(1), which marks the session as
        // skipped.
        view!!.findViewById<TextView>(R.id.skipTutorial)?.let { skipButton ->
            skipButton.setOnClickListener {
                AppConfig.setOnboardingWasShown(appContext)
                AppConfig.setBackToTutorialWasShown(appContext)
                leavePage = page
                leave(1)
            }
        }
    }

    /**
     * Onboarding is marked as shown before any prompt, so it stays recorded even if the user
     * abandons the dialogs. If any of the three checks fails, the chain starts at
     * getScreenshotsPermission; otherwise the fragment leaves immediately.
     */
    private fun getPermissions() {
        AppConfig.setOnboardingWasShown(appContext)
        if (!(ScreenshotPermissionHelper.hasReadPermissions(appContext) &&
            ScreenshotPermissionHelper.isScreenshottingAllowed(appContext) &&
            NotificationPermissionsHelper.isNotificationPermissionsEnabled(appContext)) ) {
            getScreenshotsPermission()
        }
        else {
            leave()
        }
    }

    /**
     * skip is 1 only when it comes from the skip button. The counters are read before they are
     * reset, and the shared state is then cleared so the next onboarding session starts from zero.
     */
    private fun leave(skip: Int = 0){
        val swipes = swipeCount
        val page = getPageName(leavePage)
        val unique = visited.count { x -> x }
        AmplitudeTrackingManager.onboardComplete(skip, swipes, page,3, unique)
        visited.fill(false)
        swipeCount = 0
        // A reopened onboarding returns to the caller with a back press and sets result 9901 only
        // on skip. Otherwise HomeActivity is started with CLEAR_TOP and this activity finishes.
        if(isOnboardingReopened()) {
            if(skip == 1) {
                activity?.setResult(9901)
            }
            activity?.onBackPressed()
        }
        else if(activity != null){
            val intent = Intent(activity, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            activity?.finish()
        }
    }

    /**
     * A missing extra defaults to an empty string, so the default is not reopened.
     */
    private fun isOnboardingReopened(): Boolean {
        val cameFromLanding = activity?.intent?.getStringExtra("REOPENED_KEY") ?: ""
        return cameFromLanding == "reopen"
    }

    /**
     * Indices outside 0..2 give empty text; the same holds for getDescription.
     */
    private fun getTitle(idx: Int): String {
        return when (idx) {
            0 -> getString (R.string.onboarding_title_0)
            1 -> getString (R.string.onboarding_title_1)
            2 -> getString (R.string.onboarding_title_2)
            else -> ""
        }
    }
    private fun getDescription(idx: Int): String {
        return when (idx) {
            0 -> getString (R.string.onboarding_desc_0)
            1 -> getString (R.string.onboarding_desc_1)
            2 -> getString (R.string.onboarding_desc_2)
            else -> ""
        }
    }

    /**
     * Releases the player and nulls both fields, so the next onSurfaceTextureAvailable builds a
     * fresh player.
     */
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        if (mMediaPlayer != null) {
            mMediaPlayer?.release()
            mMediaPlayer = null
        }
        if (mSurface != null) {
            mSurface?.release()
            mSurface = null
        }
        return true
    }

    /**
     * Builds an android.resource URI from the package name and the raw resource id chosen for this
     * page.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        mSurface = surface
        val page = getPage(0)
        val uri = Uri.parse(
            "android.resource://" +
                    (activity?.packageName ?: "") +
            "/" + getVideo(page)
        )

        val mTextureView: TextureView? = view!!.findViewById(R.id.textureView)
        // This listener consumes every touch on the video, so the TextureView ignores them.
        mTextureView?.setOnTouchListener { _, _ -> true }


        try {
            // A player is built only when none exists. prepare() is synchronous, so the video size
            // is known by the time adjustAspectRatio is called.
            if (mMediaPlayer == null) {
                mMediaPlayer = MediaPlayer()
                mMediaPlayer?.setDataSource(activityContext, uri)
                mMediaPlayer?.setSurface(Surface(surface))
                mMediaPlayer?.isLooping = true
                mMediaPlayer?.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                mMediaPlayer?.setOnPreparedListener { mp -> mp.start() }
                mMediaPlayer?.prepare()

                // The 600x760 fallback applies only if the player is null here.
                adjustAspectRatio(
                    mMediaPlayer?.videoWidth ?: 600,
                    mMediaPlayer?.videoHeight ?: 760
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fits the video inside the view while keeping its aspect ratio, centred. For example, a
     * 600x760 video in a 1080x1920 view gives a ratio of 1.2667 and a scaled height of 1368.
     * Because 1920 > 1368, the video fills the width: the new size is 1080x1368, the offsets are
     * (0, 276), and the scale is (1, 0.7125).
     */
    private fun adjustAspectRatio(videoWidth: Int, videoHeight: Int) {
        if (view!!.findViewById<TextureView>(R.id.textureView) != null) {
            val viewWidth: Int = view!!.findViewById<TextureView>(R.id.textureView).width
            val viewHeight: Int = view!!.findViewById<TextureView>(R.id.textureView).height
            val aspectRatio = videoHeight.toDouble() / videoWidth
            val newWidth: Int
            val newHeight: Int
            if (viewHeight > (viewWidth * aspectRatio).toInt()) {
                // limited by narrow width; restrict height
                newWidth = viewWidth
                newHeight = (viewWidth * aspectRatio).toInt()
            } else {
                // limited by short height; restrict width
                newWidth = (viewHeight / aspectRatio).toInt()
                newHeight = viewHeight
            }
            val xoff = (viewWidth - newWidth) / 2
            val yoff = (viewHeight - newHeight) / 2
            Timber.tag("API").v(
                "video=" + videoWidth + "x" + videoHeight +
                        ",view=" + viewWidth + "x" + viewHeight +
                        ",newView={" + newWidth + "}x{" + newHeight +
                        "},off={" + xoff + "},{" + yoff + "}"
            )
            val txform = Matrix()
            view!!.findViewById<TextureView>(R.id.textureView).getTransform(txform)
            // setScale replaces whatever getTransform returned. The translation is applied after
            // scaling, so the offsets are in view pixels.
            txform.setScale((newWidth.toFloat()) / viewWidth, (newHeight.toFloat()) / viewHeight)
            txform.postTranslate(xoff.toFloat(), yoff.toFloat())
            view!!.findViewById<TextureView>(R.id.textureView).setTransform(txform)
        }
    }

    /**
     * A size change does not rerun adjustAspectRatio, so the fit computed when the surface first
     * appeared is kept.
     */
    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
    }

    /**
     * Without read permission this only requests it and returns without reaching leave. If
     * screenshotting is already allowed, matching starts and the chain moves on to notifications.
     * Otherwise the storage dialog is shown.
     */
    override fun getScreenshotsPermission() {
        if (!ScreenshotPermissionHelper.hasReadPermissions(appContext)) {
            checkPermissions()
        } else if (ScreenshotPermissionHelper.isScreenshottingAllowed(appContext)) {
            matchMyScreenshots()
            getNotificationPermission()
        }
        else {
            showAllowStorageAlert()
        }
    }

    /**
     * Ends the chain at once when notifications are already enabled.
     */
    override fun getNotificationPermission() {
        if(NotificationPermissionsHelper.isNotificationPermissionsEnabled(
            appContext)) {
            leave()
        } else {
            showAllowNotificationsAlert()
        }
    }

    /**
     * Both buttons continue to the notification step, so the answer here never ends the flow. Deny
     * also turns screenshotting off explicitly.
     */
    private fun showAllowStorageAlert() {
        screenshotShowAmplitude()
        AmplitudeTrackingManager.onboardAlert("pushed-to", PHOTO_PERMISSION)

        val builder: AlertDialog.Builder = AlertUtilities.newDialogBuilder(
            activityContext,
            R.string.allow_access_photos,
            R.string.allow_liketoknowit_to_access_your_photos)

        builder.setPositiveButton(R.string.allow) { dialog, _ ->
            screenshotAcceptedAmplitude()
            turnOnScreenshotting()
            dialog.dismiss()
            getNotificationPermission()
        }.setNegativeButton(R.string.deny) { dialog, _ ->
            screenshotDeniedAmplitude()
            ScreenshotPermissionHelper.disallowScreenshotting(appContext)
            dialog.dismiss()
            getNotificationPermission()
        }.create().show()
    }

    /**
     * Both buttons call leave; only Allow enables notifications.
     */
    private fun showAllowNotificationsAlert() {

        notificationShowAmplitude()
        AmplitudeTrackingManager.onboardAlert("pushed-to", NOTIFICATION_PERMISSION)

        val builder: AlertDialog.Builder = AlertUtilities.newDialogBuilder(
            activityContext,
            R.string.allow_notifications,
            R.string.allow_ltk_to_send_your_notifications)

        builder.setPositiveButton(R.string.allow) { dialog, _ ->
            notificationAcceptedAmplitude()
            NotificationPermissionsHelper.enableNotificationPermissions(appContext)
            dialog.dismiss()
            leave()
        }.setNegativeButton(R.string.deny) { dialog, _ ->
            notificationDeniedAmplitude()
            dialog.dismiss()
            leave()
        }.create().show()
    }

    /**
     * Combines the "/onboard/" prefix with the page name, for example "/onboard/discover".
     */
    private val trackingName: String
        get() = TRACKING_NAME + getPageName(getPage(-1))

    private fun screenshotShowAmplitude() {
        AmplitudeTrackingManager.trackNavigation(javaClass, "pushed-to")
        ViewTracking.currentView = trackingName
        AmplitudeTrackingManager.logEvent("/onboard/photospermission/show")
    }

    private fun notificationShowAmplitude() {
        AmplitudeTrackingManager.trackNavigation(javaClass, "pushed-to")
        ViewTracking.currentView = trackingName
        AmplitudeTrackingManager.logEvent("/onboard/notificationpermission/show")
    }

    private fun screenshotAcceptedAmplitude() {
        AmplitudeTrackingManager.completePermissionAlert("/onboard/photospermission/complete",
            "granted")
        AmplitudeTrackingManager.setProperty(PERMISSION_PHOTO,true)
    }

    private fun notificationAcceptedAmplitude() {
        AmplitudeTrackingManager.completePermissionAlert("/onboard/notificationpermission/complete",
            "granted")
        AmplitudeTrackingManager.setProperty(PERMISSION_NOTIFICATION,true)
    }

    private fun screenshotDeniedAmplitude() {
        AmplitudeTrackingManager.completePermissionAlert("/onboard/photospermission/complete",
            "denied")
        AmplitudeTrackingManager.setProperty(PERMISSION_PHOTO,false)
    }

    private fun notificationDeniedAmplitude() {
        AmplitudeTrackingManager.completePermissionAlert("/onboard/notificationpermission/complete",
            "denied")
        AmplitudeTrackingManager.setProperty(PERMISSION_NOTIFICATION,false)
    }

    /**
     * Service setup runs only when the application is an RsApplication.
     */
    private fun turnOnScreenshotting() {
        ScreenshotPermissionHelper.allowScreenshotting(appContext)
        (activity?.application as? RsApplication)?.apply{
            initShotService()
            matchMyScreenshots()
        }
    }

    /**
     * Asks ScanScreenshotsService to act on "MATCH_MY_SCREENSHOTS". It does nothing once the
     * fragment is detached.
     */
    private fun matchMyScreenshots() {
        if (activity != null) {
            val intent = Intent(activity, ScanScreenshotsService::class.java)
            intent.action = "MATCH_MY_SCREENSHOTS"
            activity?.startService(intent)
        }
    }

    /**
     * The request uses the application context rather than the activity.
     */
    private fun checkPermissions() {
        AmplitudeTrackingManager.logEvent("/onboard/photospermission/show")
        PermissionsUtilities.requestExternalStoragePermission(appContext)
    }

    /**
     * Repeats the release in onSurfaceTextureDestroyed. The null checks make whichever of the two
     * runs second do nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (mMediaPlayer != null) {
            mMediaPlayer?.release()
            mMediaPlayer = null
        }
        if (mSurface != null) {
            mSurface?.release()
            mSurface = null
        }
    }

    /**
     * Uses the same page indices as getTitle; any other value maps to a fixed unknown event.
     */
    private fun getAmplitudePageEvent(page: Int): String{
        return when(page){
            0 -> "/onboard/page/infuencers"
            1 -> "/onboard/page/permissions"
            2 -> "/onboard/page/discover"
            else -> "onboard-unknown-page"
        }
    }

    private fun getPageName(page: Int): String{
        return when(page){
            0 -> "influencers"
            1 -> "permissions"
            2 -> "discover"
            else -> "unknown"
        }
    }

    /**
     * Unlike the title and description, any index other than 0 or 1 falls back to the discover
     * video.
     */
    private fun getVideo(idx: Int): Int {
        return when(idx){
            0 -> R.raw.onboard_v2_animation_influencers_search
            1 -> R.raw.onboard_v2_animation_permissions
            else -> R.raw.onboard_v2_animation_discover_search
        }
    }

    /**
     * The keys are public so that other classes can share them. The mutable values below are
     * static, so they are shared by every page and outlive any single fragment.
     */
    companion object {
        private const val PAGE_KEY = "PAGE_PREFIX"
        private const val TRACKING_NAME = "/onboard/"
        private const val PERMISSION_PHOTO = "permission-photo"
        private const val PERMISSION_NOTIFICATION = "permission-notification"
        private const val PHOTO_PERMISSION = "photopermission"
        private const val NOTIFICATION_PERMISSION = "notificationpermission"
        private const val GET_STARTED = "cta"
        const val PAGE_COUNT = "page-count"
        const val SWIPE_COUNT = "swipe-count"
        const val UNIQUE_PAGE_COUNT = "unique-page-count"
        const val SWIPE = "swipe"
        const val CURRENT_PAGE = "current-page"
        const val SKIP = "skip"
        /**
         * Holds one flag per page, indexed by the page number.
         */
        private val visited = arrayOf(false,false,false)
        private var swipeCount = 0
        private var leavePage = 0
        /**
         * The page is stored under PAGE_KEY, which is where getPage reads it.
         */
        fun newInstance(page: Int): OnboardingPageFragment {
            val fragment = OnboardingPageFragment()
            val args = Bundle()
            args.putInt(PAGE_KEY, page)
            fragment.arguments = args
            return fragment
        }
    }
}
