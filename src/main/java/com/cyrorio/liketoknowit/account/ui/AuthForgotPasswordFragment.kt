/*
 * Runs the password-reset screen: each edit to the email field re-checks the address and recolours
 * the request button, and a tap on that button sends a valid address to ForgotPasswordViewModel
 * when the device is online. The fragment observes the view model's result only once, keeping the
 * observer for its whole life. Each result clears the loading state, turns the field back on, and
 * then shows either a sent dialog or an error alert. Moves to login or sign-up go through the
 * AuthShowNextDelegate given by setAuthDelegate. Until that delegate is set, those taps do
 * nothing.
 */
package com.cyrorio.liketoknowit.account.ui

import com.cyrorio.liketoknowit.app.BaseActivity
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.UserCredentialsValidator
import com.cyrorio.liketoknowit.account.exceptions.AccountDoesNotExistException
import com.cyrorio.liketoknowit.account.ui.viewmodels.ForgotPasswordViewModel
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.NavigationType
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.utilities.AlertUtilities
import com.cyrorio.liketoknowit.utilities.CustomTextWatcher
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.widgets.EmailField
import org.koin.android.ext.android.inject
import timber.log.Timber

class AuthForgotPasswordFragment : BaseFragment(), AuthFragmentDelegate {

    private val toastFactory: ToastFactory by inject()

    /**
     * Gates the request button, which ignores taps while this is false, and picks its colour. It
     * is set from the text present when the view is built and again after each edit.
     */
    private var isEmailValid: Boolean = false

    /**
     * Stays null until setAuthDelegate is called, and every call through it uses a safe call.
     */
    private var authShowNextDelegate: AuthShowNextDelegate? = null

    private val forgotPasswordViewModel by viewModels<ForgotPasswordViewModel>()

    override val trackingName: String? = null

    override val layoutResourceId: Int? = R.layout.auth_forgot_password_layout

    override fun setAuthDelegate(delegate: AuthShowNextDelegate) {
        this.authShowNextDelegate = delegate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AmplitudeTrackingManager.trackNavigation(javaClass, NavigationType.PUSHED)
        ViewTracking.setCurrentView(trackingName)
        AmplitudeTrackingManager.skippableAuthForgotPassword()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments and a missing key both count as true. With newInstance(false), the
        // leave button shows a close icon that finishes the activity. With true, the icon is
        // cleared and no click listener is attached.
        val isBackToSplash = arguments?.getBoolean(ARG_BACK_TO_SPLASH, true) ?: true
        if (!isBackToSplash) {
            val leaveButton = view.findViewById<ImageView>(R.id.leave_button)
            leaveButton?.setImageResource(R.drawable.ic_close_black_vector)
            val leaveButtonClicked = view.findViewById<ImageView>(R.id.leave_button)
            leaveButtonClicked?.setOnClickListener { requireActivity().finish() }
        } else {
            view.findViewById<ImageView>(R.id.leave_button)?.setImageDrawable(null)
        }

        val emailEt = view.findViewById<EmailField>(R.id.email_input)

        // Colours the floating label red while the field has focus and black otherwise.
        emailEt?.setOnFocusChangeListener { _, hasFocus ->
            view.findViewById<TextView>(R.id.floating_email)
                    ?.setTextColor(ContextCompat.getColor(requireContext(),
                            if (hasFocus) R.color.red else R.color.black))
        }
        view.findViewById<TextView>(R.id.request_reset_button)?.setOnClickListener {
            if (isEmailValid) {
                forgotPassword()
            }
        }
        view.findViewById<TextView>(R.id.back_button)?.setOnClickListener {
            authShowNextDelegate?.showLogin()
        }
        // Clearing the text fires afterTextChanged, which hides the clear button and label and
        // recolours the request button.
        view.findViewById<ImageView>(R.id.clear_button)?.setOnClickListener {
            view.findViewById<EmailField>(R.id.email_input)?.text?.clear()
        }

        // Checks text already in the field, such as restored input, so the button colour is right
        // before any edit.
        isEmailValid = UserCredentialsValidator.isEmailAcceptable(emailEt?.text.toString())
        setButtonColor()

        emailEt?.addTextChangedListener(TextWatcher())

        // Observing with the fragment as owner, not viewLifecycleOwner, keeps the observer alive
        // across view recreation, so a view made again adds none and gets no past result again;
        // the lookups below use getView() and tolerate a null view.
        if (!forgotPasswordViewModel.result.hasObservers()) forgotPasswordViewModel.result.observe(this) { resource ->
            hideLoading()

            // Turns the field back on after forgotPassword turned it off for the request.
            getView()?.findViewById<EmailField>(R.id.email_input)?.isEnabled = true

            resource?.let {
                if (it.isSuccessful) {
                    AmplitudeTrackingManager.logEvent("/auth/onboard/reset-password/success")
                    // Reads the address from the field at the time the result arrives, not from
                    // the value that was sent.
                    showEmailWasSentAlert(getView()?.findViewById<EmailField>(R.id.email_input)?.text.toString())
                } else {
                    AmplitudeTrackingManager.logEvent("/auth/onboard/reset-password/fail")
                    handleApiError(it.apiError)
                }
            } ?: run {
                // A null resource counts as a failure and gets the generic error alert.
                AmplitudeTrackingManager.logEvent("/auth/onboard/reset-password/fail")
                BaseActivity.showApiErrorAlert(activity, false)
            }
        }

        // Repeats the tracking done in onCreate, so it also fires each time the view is rebuilt.
        AmplitudeTrackingManager.trackNavigation(javaClass, NavigationType.PUSHED)
        ViewTracking.setCurrentView(trackingName)
    }

    /**
     * Each edit updates what is shown, then re-validates. onKey returns false, so it never
     * consumes a key event.
     */
    private inner class TextWatcher : CustomTextWatcher(), View.OnKeyListener {

        override fun afterTextChanged(s: Editable?) {
            val email = s.toString()

            view?.findViewById<ImageView>(R.id.clear_button)?.apply {
                visibility = if (email.isNotEmpty()) View.VISIBLE else View.GONE
            }

            // The floating label, like the clear button, shows only while the field holds text.
            // For example, "a" shows both and "" hides both.
            if (email.isEmpty()) {
                view!!.findViewById<TextView>(R.id.floating_email).apply {
                    visibility = View.GONE
                }
            } else {
                view!!.findViewById<TextView>(R.id.floating_email).apply {
                    visibility = View.VISIBLE
                }
            }

            // If validation throws, the error is logged and isEmailValid keeps its last value. The
            // finally block still recolours the button.
            try {
                isEmailValid = UserCredentialsValidator.isEmailAcceptable(email)
            } catch (e: Exception) {
                Timber.e(e, "Error attempting to validate email.")
            } finally {
                setButtonColor()
            }
        }

        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            return false
        }
    }

    companion object {
        private const val ARG_BACK_TO_SPLASH = "ARG_BACK_TO_SPLASH"

        /**
         * Stores the flag in the fragment's arguments, so onViewCreated can read it after the
         * fragment is recreated.
         */
        fun newInstance(isBackToSplash: Boolean) =
            AuthForgotPasswordFragment().apply {
                arguments = bundleOf(ARG_BACK_TO_SPLASH to isBackToSplash)
            }
    }

    /**
     * Uses red when the email is valid and grayed_out_red otherwise. It does nothing while there
     * is no view.
     */
    private fun setButtonColor() {
        view?.findViewById<TextView>(R.id.request_reset_button)
                ?.apply {
                    backgroundTintList =
                            ColorStateList.valueOf(ContextCompat
                                    .getColor(requireContext(),
                                            if (isEmailValid) {
                                                R.color.red
                                            } else {
                                                R.color.grayed_out_red
                                            }))
                }
    }

    /**
     * Offline, this only shows the no-network toast and sends no request. Online, it shows
     * loading, hides the keyboard and turns off the field until the observer gets a result. The
     * request runs in the view lifecycle scope, which is cancelled when the view is destroyed.
     */
    private fun forgotPassword() {
        val email = view?.findViewById<EmailField>(R.id.email_input)?.text.toString()
        if (NetworkUtilities.isOnline()) {
            showLoading()
            activity?.let {
                UIUtilities.hideSoftInputForView(it)
                UIUtilities.enableOrDisableViews(false, view?.findViewById<View>(R.id.email_input))
                forgotPasswordViewModel.forgotPassword(email, viewLifecycleOwner.lifecycleScope)
            }
        } else {
            activity?.let {
                toastFactory.showNoNetworkConnection()
            }
        }
    }

    /**
     * Only AccountDoesNotExistException leads to the sign-up prompt. Any other exception, or a
     * null apiError, gets the generic alert.
     */
    private fun handleApiError(apiError: ApiError?) {
        val apiException = apiError?.apiException
        if (apiException is AccountDoesNotExistException) {
            showAccountDoesNotExistAlert()
        } else {
            BaseActivity.showApiErrorAlert(activity, false)
        }
    }

    /**
     * The dialog names the address. Its log-in button dismisses the dialog and returns to the
     * login screen through the delegate.
     */
    private fun showEmailWasSentAlert(email: String) {
        activity?.let {
            AlertUtilities.newDialogBuilder(it,
                    getString(R.string.sent),
                    getString(R.string.an_email_was_sent, email))
                    .setPositiveButton(R.string.log_in) { dialog, _ ->
                        dialog.dismiss()
                        authShowNextDelegate?.showLogin()
                    }
                    .create()
                    .show()
        }
    }

    private fun showAccountDoesNotExistAlert() {
        activity?.let {
            AlertUtilities.newDialogBuilder(
                    it,
                    R.string.new_to_like_to_know_it,
                    R.string.this_email_is_not_registered
            ).apply {
                // Sign up hands control to the delegate, and cancel only dismisses the dialog,
                // leaving the user on this screen.
                setPositiveButton(R.string.sign_up) { _, _ -> authShowNextDelegate?.showSignUp() }
                setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            }.create().show()
        }
    }
}
