/*
 * Gives the app's activities shared sign-in result handling, loading views and log-out. On
 * creation it registers a launch observer whose results reach Auth0's ActivityResult as RC_AUTH,
 * and on each resume it may warn when offline. The loading overlay and top progress bar are added
 * to android.R.id.content on first use and reused after. The companion holds log-out: logOut hands
 * to finishLoggingOut, which logs the user out, clears database tables on the disk thread and
 * user-scoped caches, then may restart the sign-in activity in a fresh task. Activities are
 * started by class-name strings, so a renamed class fails only at run time.
 */
package com.cyrorio.liketoknowit.app

import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.helpers.ActivityLaunchObserver
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants
import com.cyrorio.liketoknowit.account.logout.LogoutCacheCleaner
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import org.koin.core.context.GlobalContext
import org.koin.core.component.KoinComponent
import timber.log.Timber

/**
 * Base of the app's activities: the current user, the toolbar title, a loading indicator and a
 * progress bar over the content, the up action, and the log-out flow.
 */
abstract class BaseActivity : AppCompatActivity(), KoinComponent {

    /** The screen name for view tracking; null when the activity is not tracked itself. */
    open val trackingName: String? = null

    /** Whether resuming the activity while offline tells the user so. */
    protected open val showsLegacyOfflineToastOnLifecycle: Boolean = true

    /** Whether the activity was started in debug mode. */
    open val isDebugModeOn: Boolean = false

    /** The id of the view that holds the activity's fragments. */
    open val currentContainer: Int
        get() = android.R.id.content

    /** The position of the selected tab, for activities with tabs. */
    open val currentTab: Int
        get() = 0

    /**
     * Read from User.currentUser on each access, so it turns null as soon as the user logs out.
     */
    val currentUser: User?
        get() = User.currentUser

    // A field, as BaseActivity_ViewBinding (ButterKnife) sets it
    @JvmField var toolbar: Toolbar? = null

    /**
     * Each is created on first show and kept, so later calls reuse one view.
     */
    private var loadingView: View? = null
    private var progressBar: ProgressBar? = null

    /**
     * Launches the sign-in provider's browser page for a result (WebAuth); the result goes to
     * Auth0's ActivityResult, as does the result of the plain startActivityForResult fallback.
     */
    val observer = ActivityLaunchObserver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set up in onCreate so the launcher exists before the activity starts; a null result code
        // is passed on as RESULT_CANCELED.
        observer.init(activityResultRegistry, this) { resultCode, data ->
            Auth0.auth0.activityResult.onActivityResult(Constants.RC_AUTH, resultCode ?: RESULT_CANCELED, data)
        }
        lifecycle.addObserver(observer)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of the older startActivityForResult path reach Auth0 the same way; other request
        // codes do nothing here.
        if (requestCode == Constants.RC_AUTH) Auth0.auth0.activityResult.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, e.g. each return from another screen; subclasses opt out by
        // overriding the flag.
        if (showsLegacyOfflineToastOnLifecycle) NetworkUtilities.isOnlineOrToast()
    }

    fun setToolbarTitle(title: String?) {
        // Both are set because the toolbar may be missing, or may not be the support action bar.
        toolbar?.title = title
        supportActionBar?.title = title
    }

    fun setToolbarTitle(@StringRes titleRes: Int) = setToolbarTitle(getString(titleRes))

    /** The toolbar under the name the settings screens use. */
    val mToolbar: Toolbar?
        get() = toolbar

    /** The toolbar's up button: leaves the screen. */
    open fun onUpPressed() {
        // Goes through the dispatcher so registered back callbacks get the press first.
        onBackPressedDispatcher.onBackPressed()
    }

    /** Shows a spinner over the content that blocks touches until [hideLoading]. */
    open fun showLoading() {
        // Repeated calls are ignored, so one hideLoading undoes any number of showLoading calls;
        // without a content view nothing happens.
        if (loadingView != null) return
        val content = findViewById<ViewGroup>(android.R.id.content) ?: return
        loadingView = FrameLayout(this).apply {
            // Clickable, so touches on the overlay don't reach the views under it.
            isClickable = true
            addView(ProgressBar(this@BaseActivity), FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }.also { content.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)) }
    }

    open fun hideLoading() {
        // Removed from whatever parent holds it; with no overlay shown this does nothing.
        loadingView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        loadingView = null
    }

    /** Shows a horizontal progress bar at the top of the content. */
    fun showProgressBar() {
        // Created once, then only shown or hidden; hideProgressBar keeps it in the layout.
        if (progressBar == null) {
            val content = findViewById<ViewGroup>(android.R.id.content) ?: return
            progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).also {
                content.addView(it, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
            }
        }
        progressBar?.visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        progressBar?.visibility = View.GONE
    }

    fun setProgress(max: Int, progress: Int) {
        // Ignored until showProgressBar has made the bar; e.g. max 10 and progress 4 fill four
        // tenths.
        progressBar?.let {
            it.max = max
            it.progress = progress
        }
    }

    /** Tells the user that there is no network connection (the screen needs one). */
    /** Shows [fragment] in the container [containerId] in place of the one there, under [tag]. */
    fun replaceFragment(fragment: Fragment, containerId: Int, tag: String?) {
        // Must run before the activity saves its state, as commit throws after that; the swap
        // takes effect asynchronously.
        supportFragmentManager.beginTransaction().replace(containerId, fragment, tag).commit()
    }

    fun showNoNetworkAlert() {
        // A finishing activity can't show the dialog, so nothing is shown then.
        if (isFinishing) return
        AlertDialog.Builder(this)
            .setMessage(R.string.no_network)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    companion object {
        /**
         * Started by name, so a moved or renamed class fails only when started.
         */
        private const val AUTH_ACTIVITY = "com.cyrorio.liketoknowit.AuthActivity"
        private const val ONBOARD_ACTIVITY = "com.cyrorio.liketoknowit.compose.onboardingoverhaul.OnboardActivity"

        /**
         * Logs the current user out: local user, caches and user data are cleared (see
         * [finishLoggingOut]), then the sign-in screen is shown when [showAuth]. [backgroundServer]
         * and [updateServer] ask that the sign-in provider's session end too.
         * [runWhenDone] runs after the local log-out.
         */
        @JvmStatic
        @JvmOverloads
        fun logOut(
            context: Context,
            backgroundServer: Boolean = false,
            updateServer: Boolean = false,
            showAuth: Boolean = true,
            runWhenDone: () -> Unit = {},
        ) {
            Timber.d("logOut(): backgroundServer=%s updateServer=%s showAuth=%s", backgroundServer, updateServer, showAuth)
            // Either server flag turns on logoutAuth0; e.g. backgroundServer true and updateServer
            // false pass true.
            finishLoggingOut(context, showAuth = showAuth, logoutAuth0 = backgroundServer || updateServer)
            // Runs as soon as the local part returns, while the database clear may still be queued
            // on the disk thread.
            runWhenDone()
        }

        /**
         * The local part of logging out: the stored user and all user-scoped caches, the web
         * sign-in session's cookies included, are cleared, so the sign-in provider's session
         * ([logoutAuth0]) always ends with it; then, when [showAuth], the sign-in screen starts as a
         * new task.
         */
        @JvmStatic
        fun finishLoggingOut(context: Context?, showAuth: Boolean = true, logoutAuth0: Boolean = false) {
            // A null context skips the whole log-out, the user included; the application context
            // outlives the calling activity.
            val appContext = context?.applicationContext ?: return
            User.currentUser?.logOut()
            clearCaches()
            LogoutCacheCleaner.clearAllUserScopedCachesOnLogout(appContext)
            if (showAuth) {
                // Together the flags empty the task, so the sign-in screen is its only activity
                // and back can't reach signed-in screens.
                val intent = Intent().setClassName(appContext, AUTH_ACTIVITY)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(intent)
            }
        }

        /** Clears the user's rows of the local database (likes, wishes, collections...). */
        @JvmStatic
        fun clearCaches() {
            // Queued behind earlier disk work on the single disk thread; Room's clearAllTables may
            // not run on the main thread.
            AppExecutors.appExecutors.diskIO().execute {
                try {
                    GlobalContext.get().get<AppDatabase>().clearAllTables()
                } catch (e: Exception) {
                    // A failure is only logged; the log-out goes on without it.
                    Timber.w(e, "clearCaches(): unable to clear the local database")
                }
            }
        }

        /** Tells the user a request failed; with [finishActivity] the activity closes on OK. */
        @JvmStatic
        fun showApiErrorAlert(activity: Activity?, finishActivity: Boolean) {
            // Skipped with no activity or a finishing one, which can't show a dialog.
            if (activity == null || activity.isFinishing) return
            // Not cancelable, so OK is the only way out and finishActivity always takes effect.
            AlertDialog.Builder(activity)
                .setTitle(R.string.oops)
                .setMessage(R.string.something_didnt_quite_work)
                .setCancelable(false)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    if (finishActivity) activity.finish()
                }
                .show()
        }

        /** Starts the onboarding flow. */
        @JvmStatic
        fun startOnboarding(activity: Activity) {
            // The calling activity stays below the onboarding screen.
            activity.startActivity(Intent().setClassName(activity, ONBOARD_ACTIVITY))
        }
    }
}
