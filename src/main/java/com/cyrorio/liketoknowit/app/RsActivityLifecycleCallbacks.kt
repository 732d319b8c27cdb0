/*
 * Tracks the app's activities through lifecycle callbacks: creation and resume update weak
 * references to the latest activity and to HomeActivity, and destruction clears a reference only
 * when it points at the destroyed activity. Resume and pause register and unregister Braze in-app
 * messages for each activity class outside the blacklist, so a message attaches only to a resumed,
 * allowed activity. The object also carries app-wide state read by other code: the no-network
 * dialog, test flags, the memory recorder and the Snowplow tracker lookup.
 */
package com.cyrorio.liketoknowit.app

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.os.Bundle
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.app.memory.MemoryBaselineRecorder
import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.controller.TrackerController
import java.lang.ref.WeakReference
import timber.log.Timber

/**
 * The app's view of its activities: the latest created or resumed one and the home activity, the trackers,
 * and Braze in-app messages, which show on every activity but those in [inAppMessageBlacklist].
 */
class RsActivityLifecycleCallbacks(
    private val inAppMessageBlacklist: Set<Class<out Activity>>,
) : Application.ActivityLifecycleCallbacks {

    /**
     * Weak references let a finished activity be collected even if no destroy callback clears
     * them; the getters then return null.
     */
    private var latestActivityRef: WeakReference<Activity>? = null
    private var homeActivityRef: WeakReference<HomeActivity>? = null

    /** The activity created or resumed last (what an activity builds in its onCreate sees it), while it exists. */
    val latestActivity: Activity?
        get() = latestActivityRef?.get()

    /** The home activity, while it exists. */
    val homeActivity: HomeActivity?
        get() = homeActivityRef?.get()

    /**
     * The JvmName avoids a clash with the property's own JVM getter of the same name.
     */
    @JvmName("latestActivityOf")
    fun getLatestActivity(): Activity? = latestActivity

    @JvmName("homeActivityOf")
    fun getHomeActivity(): HomeActivity? = homeActivity

    /** Runs [block] with the home activity when there is one. */
    fun <T> homeActivityLet(block: (HomeActivity) -> T): T? = homeActivity?.let(block)

    /** True when the app runs under an Espresso UI test. */
    val isUiTesting: Boolean by lazy {
        // Worked out once per process, on first access: true exactly when the Espresso class can
        // be loaded.
        try {
            Class.forName("androidx.test.espresso.Espresso")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    /**
     * Same clash with the property getter as above, hence the JvmName.
     */
    @JvmName("isUiTestingNow")
    fun isUiTesting(): Boolean = isUiTesting

    /** Lets tests treat the device as being in the EU. */
    var forceEuForTesting: Boolean = false

    val amplitude: AmplitudeStub = AmplitudeStub()

    /** The Snowplow tracker, once one is set up. */
    val snowplow: TrackerController?
        get() = Snowplow.getDefaultTracker()

    /** The dialog that tells the user there is no network, while one shows. */
    var noNetworkConnectionDialog: Dialog? = null

    /** Records a memory snapshot when an activity is created, while set. */
    var memoryBaselineRecorder: MemoryBaselineRecorder? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        latestActivityRef = WeakReference(activity)
        if (activity is HomeActivity) homeActivityRef = WeakReference(activity)
        memoryBaselineRecorder?.capture("activity-created:${activity.javaClass.simpleName}")
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        latestActivityRef = WeakReference(activity)
        if (activity is HomeActivity) homeActivityRef = WeakReference(activity)
        // The blacklist matches exact classes, so a subclass of a listed activity still gets
        // in-app messages.
        if (activity.javaClass !in inAppMessageBlacklist) {
            // Braze errors are logged only, so resuming the activity does not fail because of
            // them.
            try {
                BrazeInAppMessageManager.getInstance().registerInAppMessageManager(activity)
            } catch (e: Exception) {
                Timber.w(e, "Braze in-app messages unavailable")
            }
        }
    }

    /**
     * Mirrors the resume registration with the same blacklist check, so each registered activity
     * is unregistered when it pauses.
     */
    override fun onActivityPaused(activity: Activity) {
        if (activity.javaClass !in inAppMessageBlacklist) {
            try {
                BrazeInAppMessageManager.getInstance().unregisterInAppMessageManager(activity)
            } catch (e: Exception) {
                Timber.w(e, "Braze in-app messages unavailable")
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Identity checks keep a newer activity's reference when an older one is destroyed later,
        // e.g. A destroyed after B was resumed.
        if (latestActivityRef?.get() === activity) latestActivityRef = null
        if (homeActivityRef?.get() === activity) homeActivityRef = null
    }

    /**
     * Volatile, so a write by the lifecycle observer is seen at once by reads on other threads.
     */
    companion object {
        /** True while the app is in the background (set by the process lifecycle observer). */
        @JvmField
        @Volatile
        var sIsAppInBackground: Boolean = false
    }
}
