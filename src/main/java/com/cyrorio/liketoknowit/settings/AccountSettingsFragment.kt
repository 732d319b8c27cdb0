/*
 * Shows the account settings list and turns row taps into navigation to other screens or into
 * in-place actions. After the view is set up, the fragment fetches settings. When online, the view
 * model's result reaches the observer in initViewModel. When offline, or when that result is an
 * error, the current user's cached settings are used instead. Either path goes through
 * checkStoragePermissions into the adapter, then reloads matched screenshots on the disk executor
 * and posts a row refresh back to the main thread. The bus handlers are registered only between
 * onResume and onPause; they change the screenshot and notification flags and redraw the rows. The
 * matchedScreenshots list is written by the background loader and read by the clean-up row and the
 * delete dialog on the main thread.
 */
package com.cyrorio.liketoknowit.settings

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import androidx.core.app.ActivityCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.exceptions.SessionExpiredException
import com.cyrorio.liketoknowit.account.ui.UpdateEmailActivity
import com.cyrorio.liketoknowit.account.ui.UpdatePasswordActivity
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.AbstractListFragment
import com.cyrorio.liketoknowit.app.AppExecutors
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.NavigationType
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.feedback.Feedback
import com.cyrorio.liketoknowit.linearlayout.NpaLinearLayoutManager
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowersActivity
import com.cyrorio.liketoknowit.screenshots.Screenshot
import com.cyrorio.liketoknowit.settings.becomeinfluencer.BecomeInfluencerActivity
import com.cyrorio.liketoknowit.settings.emailpreferences.EmailPreferencesActivity
import com.cyrorio.liketoknowit.settings.notifications.NotificationsSettingsActivity
import com.cyrorio.liketoknowit.settings.privacysettings.PrivacySettingsActivity
import com.cyrorio.liketoknowit.utilities.AlertUtilities
import com.cyrorio.liketoknowit.utilities.DataUtilities
import com.cyrorio.liketoknowit.utilities.FilesUtilities
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.NotificationPermissionsHelper
import com.cyrorio.liketoknowit.utilities.PermissionsUtilities
import com.cyrorio.liketoknowit.utilities.ScreenshotPermissionHelper
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.widgets.RsGlideImageView
import com.squareup.otto.Subscribe

import java.io.Serializable

import org.koin.android.ext.android.inject

import zendesk.core.Zendesk
import zendesk.support.guide.HelpCenterActivity

/**
 * Most methods here use mAccountSettingsAdapter directly, so they depend on the adapter property
 * having been read first. Reading that lateinit field before it is set throws.
 */
class AccountSettingsFragment : AbstractListFragment<AccountSettingsAdapter>() {
    private val mAccountSettingsViewModel: AccountSettingsViewModel by viewModels()
    private val appDatabase: AppDatabase by inject()
    private val toastFactory: ToastFactory by inject()

    private lateinit var mAccountSettingsAdapter: AccountSettingsAdapter
    /**
     * Holds only screenshots whose file still existed when loadMatchedScreenshots last ran. Its
     * size picks the dialog title and decides between deleting and the explanation alert.
     */
    private val matchedScreenshots = ArrayList<Screenshot>()

    companion object {
        fun newInstance(): AccountSettingsFragment = AccountSettingsFragment()

        // Request codes sent with startActivityForResult. In onActivityResult, only the password,
        // email and followers codes change what happens when the child screen returns.
        const val REQUEST_UPDATE_EMAIL = 201
        const val REQUEST_UPDATE_PASSWORD = 202
        const val REQUEST_NOTIFICATIONS = 203
        const val REQUEST_EMAIL_PREFERENCES = 204
        const val REQUEST_FOLLOWERS = 205
        const val REQUEST_PRIVACY_SETTINGS = 206
        var requestFollowersCode = REQUEST_FOLLOWERS

        const val TRACKING_NAME = "account"
    }

    /**
     * Lazy, so the adapter is built once, on first read, from the host activity. The cast throws
     * if the fragment has no activity at that moment.
     */
    override val adapter: AccountSettingsAdapter by lazy {
        if (!this::mAccountSettingsAdapter.isInitialized) {
            mAccountSettingsAdapter = AccountSettingsAdapter(activity as Context)
        }
        mAccountSettingsAdapter
    }

    override val trackingName = TRACKING_NAME

    override val layoutResourceId = R.layout.account_settings_fragment

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is tied to viewLifecycleOwner, so it stops receiving results once the view
        // is destroyed. It is attached here, before onActivityCreated starts the fetch.
        initViewModel()
        addOnScrollListener()
        initToolbar()
    }

    override fun initToolbar() {
        setToolbarTitle(R.string.account)
        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back_vector)
        // Up navigation is handed to the host, which is cast to BaseActivity; any other host type
        // makes the cast throw.
        toolbar?.setNavigationOnClickListener {
            (activity as BaseActivity).onUpPressed()
        }
    }

    private fun onMenuItemClicked(item: MenuItem): Boolean {
        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.replace(
                R.id.content_main_activity,
                DebugFragment.newInstance(),
                "DEBUG_SETTINGS_FRAGMENT"
            )
            ?.commitNow()
        return false
    }

    private fun initViewModel() {
        // Success and error end the same way: the rows are drawn from the best settings available,
        // then the screenshot count is reloaded in the background. Success uses the response data.
        // Error uses the current user's cached settings, or an empty AccountSettings when there
        // are none, and a session-expired error shows its alert first. A null response or any
        // other status is ignored.
        mAccountSettingsViewModel.result.observe(viewLifecycleOwner, Observer { apiResponse ->
            if (apiResponse != null) {
                if (apiResponse.status == ApiResponse.Status.SUCCESS) {
                    checkStoragePermissions(apiResponse.data as AccountSettings?)
                    AppExecutors.getAppExecutors().diskIO().execute {
                        loadMatchedScreenshots()
                    }
                } else if (apiResponse.status == ApiResponse.Status.ERROR) {
                    val apiError = apiResponse.apiError
                    if (apiError != null && apiError.apiException is SessionExpiredException) {
                        showSessionExpiredAlert()
                    }
                    checkStoragePermissions(if (currentUser?.accountSettings == null) AccountSettings() else currentUser?.accountSettings)
                    AppExecutors.getAppExecutors().diskIO().execute {
                        loadMatchedScreenshots()
                    }
                }
            }
        })
    }

    /**
     * Runs on the disk executor. It reads matched rows from the database, keeps only those whose
     * file is still on disk, stores that count on the current user and posts a refresh to the main
     * thread. For example, 5 rows whose files include 2 deleted from storage leave 3 entries and a
     * stored count of 3.
     */
    private fun loadMatchedScreenshots() {
        val list = appDatabase.screenshotsDao.loadMatchedScreenshots("UNDEFINED")
        // Cleared before refilling, so repeated loads replace the list rather than adding
        // duplicates.
        matchedScreenshots.clear()
        for (screenshot in list) {
            if (FilesUtilities.isFileExists(screenshot.path)) {
                matchedScreenshots.add(screenshot)
            }
        }
        currentUser?.update(DataUtilities.nullSafe(matchedScreenshots).size)
        AppExecutors.getAppExecutors().mainThread().execute {
            updateAccountSettings()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fetch starts once per activity creation, and navigation and page tracking follow it.
        // With trackingName "account", the counter "page-account" goes up by 1 and last-page is
        // set to "page-account".
        getAccountSettings()
        AmplitudeTrackingManager.trackNavigation(javaClass, NavigationType.PUSHED)
        ViewTracking.setCurrentView(trackingName)
        AmplitudeTrackingManager.incrementProperty("page-" + trackingName, 1)
        AmplitudeTrackingManager.setProperty("last-page", "page-" + trackingName)
    }

    override fun onResume() {
        super.onResume()
        // Each resume re-reads the screenshot flag, read permission and notification state, so
        // changes made outside the app show up. Passing null redraws only those flags, not the
        // settings.
        checkStoragePermissions(null)
        // Registration lasts only while resumed, so the @Subscribe handlers below never run while
        // the fragment is paused.
        MainBus.sBus.register(this)
    }

    override fun onPause() {
        super.onPause()
        MainBus.sBus.unregister(this)
    }

    @Subscribe
    fun onStoragePermissionsEnabled(event: StoragePermissionsEnabled) {
        // If read access is still denied, the system request starts. Otherwise the grant path runs
        // at once with the read-permission array. The photo property is set to true in both cases.
        if (PermissionsUtilities.isPermissionDenied(context, "android.permission.READ_EXTERNAL_STORAGE")) {
            PermissionsUtilities.requestExternalStorageReadPermission(activity)
        } else {
            onPermissionsGranted(PermissionsUtilities.REQUEST_EXTERNAL_STORAGE, PermissionsUtilities.PERMISSIONS_STORAGE_READ)
        }
        AmplitudeTrackingManager.setProperty("permission-photo", true)
    }

    @Subscribe
    fun onNotificationPermissionsEnabled(event: NotificationPermissionsEnabled) {
        // Stores the new notification state, then redraws through checkStoragePermissions(null),
        // which reads that state again when updating the adapter.
        NotificationPermissionsHelper.enableNotificationPermissions()
        checkStoragePermissions(null)
        AmplitudeTrackingManager.setProperty("permission-notification", true)
    }

    @Subscribe
    fun onNotificationPermissionsDisabled(event: NotificationPermissionsDisabled) {
        NotificationPermissionsHelper.disableNotificationPermissions()
        checkStoragePermissions(null)
        AmplitudeTrackingManager.setProperty("permission-notification", false)
    }

    /**
     * The storage permissions were granted (or already held): with read access the app may match
     * the user's screenshots, and the row shows it.
     */
    private fun onPermissionsGranted(requestCode: Int, permissions: Array<String>) {
        // requestCode plays no part; only whether the array includes READ_EXTERNAL_STORAGE
        // decides.
        if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ScreenshotPermissionHelper.allowScreenshotting()
            updateAccountSettings(true)
        }
    }

    /**
     * Either button stores the choice with ScreenshotPermissionHelper and redraws the screenshot
     * row to match it. The dialog closes in both cases.
     */
    fun showStoragePermissions(context: Context) {
        AlertUtilities.newDialogBuilder(
            context,
            R.string.allow_access_photos,
            R.string.allow_liketoknowit_to_access_your_photos
        )
            .setPositiveButton(R.string.allow) { di: DialogInterface, i: Int ->
                ScreenshotPermissionHelper.allowScreenshotting()
                updateAccountSettings(true)
                di.dismiss()
            }
            .setNegativeButton(R.string.deny) { di: DialogInterface, i: Int ->
                ScreenshotPermissionHelper.disallowScreenshotting()
                updateAccountSettings(false)
                di.dismiss()
            }
            .create()
            .show()
    }

    @Subscribe
    fun onStoragePermissionsDisabled(event: StoragePermissionsDisabled) {
        // Only the stored flag and tracking change here. The row reflects the change the next time
        // checkStoragePermissions runs, such as on resume.
        ScreenshotPermissionHelper.disallowScreenshotting()
        AmplitudeTrackingManager.setProperty("permission-photo", false)
    }

    private fun showAccountSettings(
        accountSettings: AccountSettings?,
        allowToMatchMyScreenshots: Boolean
    ) {
        // With no settings object, only the two flags go to the adapter. With one, the settings go
        // too, so every row can be rebuilt. The notification state is read fresh in both branches.
        if (accountSettings == null) {
            updateAccountSettings(allowToMatchMyScreenshots)
        } else {
            mAccountSettingsAdapter.update(
                accountSettings,
                allowToMatchMyScreenshots,
                NotificationPermissionsHelper.isNotificationPermissionsEnabled()
            )
        }
    }

    /**
     * Unlike the no-argument overload below, this pushes new flag values into the adapter instead
     * of just redrawing existing data.
     */
    fun updateAccountSettings(allowToMatchMyScreenshots: Boolean) {
        mAccountSettingsAdapter.update(
            allowToMatchMyScreenshots,
            NotificationPermissionsHelper.isNotificationPermissionsEnabled()
        )
    }

    private fun checkStoragePermissions(accountSettings: AccountSettings?) {
        val screenshottingAllowed = ScreenshotPermissionHelper.isScreenshottingAllowed()
        val hasReadPermissions = ScreenshotPermissionHelper.hasReadPermissions()
        // Matching shows as on only when the stored flag and the read permission are both true. A
        // flag of true with the permission revoked in system settings gives false.
        showAccountSettings(accountSettings, screenshottingAllowed && hasReadPermissions)
    }

    private fun getAccountSettings() {
        // Online, the view model reports back through the observer from initViewModel. Offline,
        // the error branch's steps run directly, plus a no-network toast.
        if (NetworkUtilities.isOnline) {
            mAccountSettingsViewModel.getAccountSettings(this)
        } else {
            checkStoragePermissions(if (currentUser?.accountSettings == null) AccountSettings() else currentUser?.accountSettings)
            showNoNetworkToast()
            AppExecutors.getAppExecutors().diskIO().execute {
                loadMatchedScreenshots()
            }
        }
    }

    override fun onAdapterItemClick(position: Int) {
        super.onAdapterItemClick(position)

        // Rows are told apart by view type, not by position. Types 0 to 4 and 13 open screens for
        // a result, 14 opens one without a result, and 9, 10, 11 and 15 act in place. Any other
        // type does nothing beyond the base class handling.
        when (mAccountSettingsAdapter.getItemViewType(position)) {
            0 -> startActivityForResult(
                Intent(
                    context,
                    UpdateEmailActivity::class.java
                ), REQUEST_UPDATE_EMAIL
            )

            1 -> startActivityForResult(
                Intent(context, UpdatePasswordActivity::class.java),
                REQUEST_UPDATE_PASSWORD
            )

            2 -> {
                val intentSettings = Intent(context, NotificationsSettingsActivity::class.java)
                // Types 2, 3 and 4 pass the current user's settings as a Serializable extra, or
                // null when there is no user. The cast succeeds only if AccountSettings is
                // Serializable.
                intentSettings.putExtra(
                    "ACCOUNT_SETTINGS",
                    (if (currentUser != null) currentUser?.accountSettings else null) as Serializable?
                )
                startActivityForResult(intentSettings, REQUEST_NOTIFICATIONS)
            }

            3 -> {
                val intentEmailPreferences = Intent(context, EmailPreferencesActivity::class.java)
                intentEmailPreferences.putExtra(
                    "ACCOUNT_SETTINGS",
                    (if (currentUser != null) currentUser?.accountSettings else null) as Serializable?
                )
                startActivityForResult(intentEmailPreferences, REQUEST_EMAIL_PREFERENCES)
            }

            4 -> {
                val intentSettings = Intent(context, FollowersActivity::class.java)
                intentSettings.putExtra(
                    "ACCOUNT_SETTINGS",
                    (if (currentUser != null) currentUser?.accountSettings else null) as Serializable?
                )
                startActivityForResult(intentSettings, REQUEST_FOLLOWERS)
            }

            13 -> {
                val intentPrivacy = Intent(context, PrivacySettingsActivity::class.java)
                startActivityForResult(intentPrivacy, REQUEST_PRIVACY_SETTINGS)
            }

            14 -> {
                startActivity(
                    Intent(context, BecomeInfluencerActivity::class.java)
                )
            }

            // Clean up matched screenshots
            9 -> if (DataUtilities.nullSafe(
                    matchedScreenshots
                ).size > 0
            ) {
                // Deleting needs write access. If it is denied, this tap only requests it and the
                // dialog does not open. If it is held, the delete confirmation opens. An empty
                // list shows the explanation alert instead.
                if (PermissionsUtilities.isPermissionDenied(
                        context,
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                    )
                ) {
                    ActivityCompat.requestPermissions(requireActivity(), PermissionsUtilities.PERMISSIONS_STORAGE_WRITE, 104)
                } else {
                    showAllowToDeletePhotoAlert()
                }
            } else {
                showDontHaveAnyScreenshotsAlert()
            }

            // Help center
            10 -> if (Zendesk.INSTANCE.isInitialized() && Zendesk.INSTANCE.identity != null) {
                // Help center opens only when Zendesk is initialized and has an identity;
                // otherwise the tap does nothing.
                context?.let {
                    HelpCenterActivity.builder()
                        .show(it)
                }
            }

            // Feedback e-mail
            11 -> if (currentUser != null) {
                // Feedback needs a current user; without one the tap is ignored.
                Feedback.sendEmail(currentUser!!, context, activity)
            }

            // Log out
            15 ->
                BaseActivity.logOut(
                    requireContext()
                )
        }
    }

    override fun onRecyclerViewScrolled(
        recyclerView: RecyclerView,
        dx: Int, dy: Int
    ) {
        val linearLayoutManager =
            recyclerView.layoutManager as NpaLinearLayoutManager
        linearLayoutManager.findFirstCompletelyVisibleItemPosition()
    }

    fun showAllowToDeletePhotoAlert() {
        // The title uses the singular string for exactly one screenshot and the counted string
        // otherwise. The message is empty. The previews become the dialog's custom view.
        val builder = AlertUtilities.newDialogBuilder(
            requireContext(),
            if (matchedScreenshots.size == 1)
                getString(R.string.allow_to_delete_photo)
            else
                getString(R.string.allow_to_delete_X_photos, matchedScreenshots.size),
            ""
        )
        val inflater = layoutInflater

        val margin = resources.getDimensionPixelOffset(R.dimen.activity_small_8dp_vertical_margin)
        val frameLayout = FrameLayout(requireContext())
        frameLayout.setPadding(0, margin, 0, 0)

        if (matchedScreenshots.size > 0) {
            // Stack up to three screenshot previews, each one offset by the margin
            val maxInstancesForView = 3
            val size = matchedScreenshots.size
            // last is the highest index drawn. Five screenshots give 2, drawing indexes 2, 1 and
            // 0; two screenshots give 1.
            val last = if (size >= 3) maxInstancesForView - 1 else size - 1
            // Counting down means index 0 is added last and sits on top of the stack.
            for (i in last downTo 0) {
                val view = inflater.inflate(R.layout.dialog_layout, null)
                (view.findViewById<RsGlideImageView>(R.id.app_icon)).load(
                    context,
                    matchedScreenshots[i].file
                )

                frameLayout.addView(view)

                // Read after addView, which gives the view default FrameLayout params because it
                // was inflated without a parent.
                val params = view.layoutParams as FrameLayout.LayoutParams
                // With margin m and last 2, index 0 gets top 2m and no side inset, and index 2
                // gets side insets of 2m and top 0. Each card further back is therefore higher and
                // narrower.
                params.setMargins(margin * i, margin * (last - i), margin * i, 0)
                view.layoutParams = params
            }
            builder.setView(frameLayout)
        }

        builder
            .setNegativeButton(R.string.dont_allow) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
            }
            .setPositiveButton(R.string.delete) { dialog: DialogInterface, which: Int ->
                FilesUtilities.deleteScreenshots(
                    matchedScreenshots,
                    context
                )

                // Reloading refilters by file existence, which updates the stored count and the
                // rows after the delete.
                AppExecutors.getAppExecutors().diskIO().execute {
                    loadMatchedScreenshots()
                }

                dialog.dismiss()
            }
            .create()
            .show()
    }

    private fun showDontHaveAnyScreenshotsAlert() {
        AlertUtilities.newDialogBuilder(
            requireContext(),
            getString(R.string.clean_up_your_screenshots),
            getString(R.string.feature_allows_you_to_clear_screenshots)
        )
            .setPositiveButton(R.string.ok) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every return from a child screen is tracked as a pop and ends in a full row refresh,
        // whatever the request or result.
        AmplitudeTrackingManager.trackNavigation(javaClass, NavigationType.POPPED)

        val onPasswordChanged = requestCode == REQUEST_UPDATE_PASSWORD && resultCode == Activity.RESULT_OK
        val onEmailChanged = requestCode == REQUEST_UPDATE_EMAIL && resultCode == Activity.RESULT_OK
        // The followers screen reports its changes with result code 9900
        val onPreferencesChanged =
            requestCode == REQUEST_FOLLOWERS && resultCode == 9900

        // At most one branch runs. A followers change is forwarded only when the host is an
        // AccountSettingsActivity.
        when {
            onPasswordChanged -> toastFactory.showMessage(R.string.your_password_has_been_changed)
            onEmailChanged -> toastFactory.showMessage(R.string.your_email_has_been_changed)
            onPreferencesChanged -> (activity as? AccountSettingsActivity)?.onActivityResult(
                requestCode,
                resultCode,
                data
            )
        }

        updateAccountSettings()
    }

    private fun updateAccountSettings() {
        // Redraws the rows from data the adapter already holds, without pushing new values into
        // it.
        mAccountSettingsAdapter.notifyDataSetChanged()
    }
}
