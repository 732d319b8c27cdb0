/*
 * Shows the privacy settings list and turns each tapped row into an action, chosen by the
 * adapter's view type: a data-access request, an account-deletion confirmation, a legal page in a
 * custom tab, or the saved-content visibility screen. Repository calls answer through callbacks
 * that switch to the UI thread through the activity, and an HTTP 201 status alone picks the
 * success dialog. Any other status leads to an email fallback or a failure dialog. The publisher
 * flag from the arguments sets the background colours once the view exists. Navigation events are
 * logged as pushed when the activity is created and popped when the view is destroyed.
 */
package com.cyrorio.liketoknowit.settings.privacysettings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.UserRepository
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts
import com.cyrorio.liketoknowit.app.AbstractListFragment
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.databinding.AccountSettingsFragmentBinding
import com.cyrorio.liketoknowit.gdpr.DataRequest
import com.cyrorio.liketoknowit.gdpr.DeleteAccountRequest
import com.cyrorio.liketoknowit.utilities.AlertUtilities
import com.cyrorio.liketoknowit.utilities.webview.CustomTabActivityHelper
import com.cyrorio.liketoknowit.utilities.webview.WebViewFallback

import java.net.HttpURLConnection

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PrivacySettingsFragment : AbstractListFragment<PrivacySettingsAdapter>(), KoinComponent {

    private val userRepository: UserRepository by inject()
    /**
     * Built lazily because it needs requireContext(), so the first access must happen while the
     * fragment is attached; adapter below hands out this same instance, so click view types match
     * the rows shown.
     */
    private val mPrivacySettingsAdapter by lazy { PrivacySettingsAdapter(requireContext()) }
    override val trackingName: String = TRACKING_NAME
    override val adapter by lazy { mPrivacySettingsAdapter }
    override val layoutResourceId: Int? = R.layout.account_settings_fragment
    /**
     * Stays false until handleArguments runs in onViewCreated, so reading it earlier always gives
     * false.
     */
    private var isPublisher = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false because the fragment machinery attaches the returned
        // root itself.
        binding = AccountSettingsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the colour branch below, or isPublisher would still be false and
        // publishers would get the non-publisher background.
        handleArguments()
        addOnScrollListener()
        // With no context the colours are skipped, but the toolbar is still set up.
        context?.let {
            if (isPublisher) {
                val backgroundColor = ContextCompat.getColor(it, R.color.runway_base_white)
                view.setBackgroundColor(backgroundColor)
                // The separator lookup is null-safe, so a layout without it is skipped; only
                // publishers make it visible.
                view.findViewById<View>(R.id.separator)?.apply {
                    visibility = View.VISIBLE
                    setBackgroundColor(backgroundColor)
                }
            } else {
                view.setBackgroundColor(ContextCompat.getColor(it, R.color.runway_border_weakest))
            }
        }
        initToolbar()
    }

    private fun handleArguments() {
        // The key must match the one written in newInstance; missing arguments or a missing key
        // both give false.
        isPublisher = arguments?.getBoolean("ARG_IS_PUBLISHER", false) ?: false
    }

    override fun initToolbar() {
        setToolbarTitle(R.string.privacy)
        toolbar?.setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)
        toolbar?.setNavigationOnClickListener { Backstack.onAppBack() }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Eventing.trackNavigation(javaClass, "pushed-to", properties = mapOf())
        ViewTracking.setCurrentView(trackingName)
    }

    override fun onAdapterItemClick(position: Int) {
        super.onAdapterItemClick(position)
        // Branches on the row's view type rather than its position, so reordering rows in the
        // adapter keeps each action; a type not listed here does nothing.
        val viewType = mPrivacySettingsAdapter.getItemViewType(position)
        when (viewType) {
            // access my data
            0 -> sendDataAccessRequest()
            // delete my account
            1 -> showAskToDeleteAccount()
            // privacy policy
            2 -> {
                EventTrackingManager.showWebPage("privacy-policy")

                CustomTabActivityHelper.openCustomTab(
                    activity,
                    Uri.parse("https://legal.example/privacy-policy/?inapp=true"),
                    getString(R.string.privacy_policy),
                    WebViewFallback()
                )
            }

            // terms of service
            3 -> {
                EventTrackingManager.showWebPage("tos")

                CustomTabActivityHelper.openCustomTab(
                    activity,
                    Uri.parse("https://legal.example/terms-of-service/?inapp=true"),
                    getString(R.string.terms_of_service),
                    WebViewFallback()
                )
            }

            // cookie policy
            4 -> {
                EventTrackingManager.showWebPage("cookie-policy")

                CustomTabActivityHelper.openCustomTab(
                    activity,
                    Uri.parse("https://legal.example/cookie-policy/?inapp=true"),
                    getString(R.string.cookie_policy),
                    WebViewFallback()
                )
            }

            // saved content visibility
            5 -> {
                startActivity(Intent(requireContext(), SavedContentVisibilityActivity::class.java))
            }
        }
    }

    private fun sendDataAccessRequest() {
        context?.let {
            // The result handler can run off the main thread, so the dialog work goes through
            // runOnUiThread; if the activity is gone by then the result is dropped. Only 201
            // counts as sent, so a 200 or a 500 both fall back to sending the request by email.
            userRepository.sendDataAccessRequest { result ->
                activity?.runOnUiThread {
                    if (result.status != HttpURLConnection.HTTP_CREATED) {
                        DataRequest.sendEmail(Shortcuts.guaranteedUser, it)
                    } else {
                        showYourDataAccessRequestHasBeenSent()
                    }
                }
            }
        }
    }

    private fun showAskToDeleteAccount() {
        context?.let {
            val builder = AlertUtilities.newDialogBuilder(
                it,
                R.string.generic_are_you_sure,
                R.string.delete_account_are_you_sure_message
            )

            // Only this button starts the delete call; the account is untouched until the user
            // confirms.
            builder.setPositiveButton(getString(R.string.delete_my_account)) { _, _ ->
                userRepository.requestAccountDelete { result ->
                    activity?.runOnUiThread {
                        // Same rule as the data request: 201 means success, any other status, even
                        // 200, shows the failure dialog.
                        if (result.status != HttpURLConnection.HTTP_CREATED) {
                            showYourAccountWasNotDeleted()
                        } else {
                            showYourAccountHasBeenDeleted()
                        }
                    }
                }
            }

            // An empty handler is enough, because the dialog closes itself when a button is
            // pressed.
            builder.setNegativeButton(R.string.data_request_cancel_request) { _, _ ->
                // do nothing, just close the dialog
            }

            val dialog: AlertDialog = builder.create()
            dialog.show()
        }
    }

    private fun showYourDataAccessRequestHasBeenSent() {
        context?.let {
            val builder = AlertUtilities.newDialogBuilder(
                it,
                "",
                resources.getString(R.string.data_request_submitted_message)
            )

            builder.setPositiveButton("Ok") { _, _ -> }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }
    }

    private fun showYourAccountHasBeenDeleted() {
        context?.let {
            val builder = AlertUtilities.newDialogBuilder(
                it,
                R.string.delete_account_requested_title,
                R.string.data_request_submitted_message
            )

            // Logout runs only from this handler, so the session ends only after the user
            // acknowledges the message.
            builder.setPositiveButton("Ok") { _, _ ->
                BaseActivity.logOut(it)
            }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }
    }

    private fun showYourAccountWasNotDeleted() {
        context?.let {
            val builder = AlertUtilities.newDialogBuilder(
                it,
                R.string.oops,
                R.string.delete_account_fail_message
            )

            // Gives the user a second route when the delete call did not return 201.
            builder.setPositiveButton(R.string.data_request_email_request) { _, _ ->
                // Email the delete request instead
                requestAccountDeletionViaEmail(it)
            }
            builder.setNegativeButton(R.string.data_request_cancel_request) { _, _ ->
                // do nothing, just close the dialog
            }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }
    }

    private fun requestAccountDeletionViaEmail(context: Context) {
        // currentUser comes from the base class; when it or its id is null, orEmpty passes an
        // empty string instead of null.
        val userId = currentUser?.userId
        DeleteAccountRequest.sendEmail(context, userId.orEmpty())
    }

    companion object {
        const val TRACKING_NAME = "account-privacy"

        /**
         * The argument key here and in handleArguments must stay the same; with the default the
         * fragment shows the non-publisher look.
         */
        fun newInstance(isPublisher: Boolean = false): PrivacySettingsFragment {
            val args = Bundle().apply {
                putBoolean("ARG_IS_PUBLISHER", isPublisher)
            }
            return PrivacySettingsFragment().apply {
                arguments = args
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the pushed-to event from onActivityCreated, so each time the view is shown,
        // its lifetime is logged at both ends.
        Eventing.trackNavigation(javaClass, "popped-to", properties = mapOf())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Logs popped-to on every delivered result, whatever the request code or result code.
        Eventing.trackNavigation(javaClass, "popped-to", properties = mapOf())
    }
}
