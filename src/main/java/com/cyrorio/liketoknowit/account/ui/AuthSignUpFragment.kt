/*
 * Runs a sign-up form with an email field, a password field and a confirmation field. Text
 * watchers on each field revalidate on every edit and set three boolean flags; those flags tint
 * the sign-up button and gate submission. Submission comes from the button or from Enter in the
 * confirmation field, and goes through createNewAccount. That method rechecks the flags, rejects
 * spaces, checks connectivity, shows loading and calls the view model, advancing through the
 * delegate once on success. A separate observer, attached in onCreate to the view model's user
 * stream, hides loading, records tracking on success and maps API errors to toasts or dialogs.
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
import com.cyrorio.liketoknowit.account.exceptions.EmailIsAlreadyExistsException
import com.cyrorio.liketoknowit.account.exceptions.InvalidEmailException
import com.cyrorio.liketoknowit.account.exceptions.InvalidLoginCredentialsException
import com.cyrorio.liketoknowit.account.exceptions.PasswordIsTooShortException
import com.cyrorio.liketoknowit.account.exceptions.PasswordNeedLowercaseException
import com.cyrorio.liketoknowit.account.exceptions.PasswordNeedSpecialCharOrNumException
import com.cyrorio.liketoknowit.account.exceptions.PasswordNeedUppercaseException
import com.cyrorio.liketoknowit.account.ui.viewmodels.SignUpViewModel
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.NavigationType
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.utilities.AlertUtilities
import com.cyrorio.liketoknowit.utilities.CustomTextWatcher
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.ScreenshotPermissionHelper
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.widgets.EmailField
import com.cyrorio.liketoknowit.widgets.PasswordField

import org.koin.android.ext.android.inject

import timber.log.Timber

/**
 * Implementing AuthFragmentDelegate lets the host inject the AuthShowNextDelegate used for the
 * login link, the login dialog button and advancing after sign-up.
 */
class AuthSignUpFragment : BaseFragment(), AuthFragmentDelegate {

    /**
     * Also used in setupViewModel to build the "page-signup" property keys on success.
     */
    override val trackingName: String = "signup"

    override val layoutResourceId: Int? = R.layout.auth_sign_up_layout

    companion object {
        /**
         * Drives only the minimum-length check-mark icon; whether the password is accepted is
         * decided by UserCredentialsValidator.
         */
        private const val MIN_LENGTH_PASSWORD = 8

        /**
         * onViewCreated reads the stored flag with a default of true, so a fragment created
         * without arguments behaves as if isBackToSplash were true.
         */
        fun newInstance(isBackToSplash: Boolean): AuthSignUpFragment {
            val fragment = AuthSignUpFragment()
            fragment.arguments = bundleOf("ARG_BACK_TO_SPLASH" to isBackToSplash)
            return fragment
        }
    }

    private val signUpViewModel: SignUpViewModel by viewModels()
    /**
     * Stays null until setAuthDelegate is called; every use is a safe call, so without it the
     * login link, the dialog's log-in button and advancing silently do nothing.
     */
    private var authShowNextDelegate: AuthShowNextDelegate? = null

    /**
     * Latch that keeps the success handler in createNewAccount from advancing more than once.
     */
    private var isSuccessful: Boolean = false
    /**
     * These flags are written by the text watchers; all three must be true for the red tint and
     * for createNewAccount to proceed. If the validator throws, a flag keeps its previous value.
     */
    private var isEmailValid: Boolean = false
    private var isPasswordValid: Boolean = false
    private var isConfirmPasswordValid: Boolean = false

    private val toastFactory: ToastFactory by inject()

    override fun setAuthDelegate(delegate: AuthShowNextDelegate) {
        this.authShowNextDelegate = delegate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AmplitudeTrackingManager.trackNavigation(this.javaClass, NavigationType.PUSHED)
        ViewTracking.setCurrentView(this.trackingName)

        AmplitudeTrackingManager.skippableAuthSignUp()

        // Observing here, before the view exists, ties the user observer to the fragment's
        // lifecycle rather than the view's.
        setupViewModel()
    }


    /**
     * Red while the field has focus, black otherwise; a missing label is ignored.
     */
    private fun changeColorOnFocus(textView: TextView?, hasFocus: Boolean) {
        textView?.setTextColor(ContextCompat.getColor(requireContext(), if (hasFocus) R.color.red else R.color.black))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only an explicit false shows the close icon, and tapping it finishes the host activity.
        if (this@AuthSignUpFragment.arguments?.getBoolean("ARG_BACK_TO_SPLASH", true) == false) {
            requireView().findViewById<ImageView>(R.id.leave_button)?.setImageResource(R.drawable.ic_close_black_vector)
            requireView().findViewById<ImageView>(R.id.leave_button)?.setOnClickListener {
                requireActivity().finish()
            }
        } else {
            // The image is cleared and no click listener is set, so the leave button does nothing
            // in this case.
            requireView().findViewById<ImageView>(R.id.leave_button)?.setImageDrawable(null)
        }

        requireView().findViewById<EmailField>(R.id.email_input)?.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> changeColorOnFocus(this.view?.findViewById<TextView>(R.id.floating_email), hasFocus) }
        requireView().findViewById<PasswordField>(R.id.password_input)?.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> changeColorOnFocus(this.view?.findViewById<TextView>(R.id.floating_password), hasFocus) }
        requireView().findViewById<PasswordField>(R.id.confirm_password_input)?.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> changeColorOnFocus(this.view?.findViewById<TextView>(R.id.floating_confirm_password), hasFocus) }

        // Here only isPasswordValid is required; createNewAccount rechecks all three flags, so a
        // tap on an incomplete form is silently ignored.
        requireView().findViewById<TextView>(R.id.sign_up_button)?.setOnClickListener { if (isPasswordValid) createNewAccount() }
        requireView().findViewById<TextView>(R.id.log_in_button)?.setOnClickListener { authShowNextDelegate?.showLogin() }

        // Clearing fires EmailTextWatcher, which then hides the clear button and floating label
        // and marks the email as invalid.
        requireView().findViewById<ImageView>(R.id.clear_button)?.setOnClickListener { this.view?.findViewById<EmailField>(R.id.email_input)?.text?.clear() }

        // On ACTION_DOWN, keyCodeCheck decides; for other actions the listener returns true only
        // for Enter. Enter is thus consumed on both press and release, while submission happens
        // only on the press.
        requireView().findViewById<PasswordField>(R.id.confirm_password_input)?.setOnKeyListener { view, keyCode, keyEvent -> if (keyEvent.action == KeyEvent.ACTION_DOWN) keyCodeCheck(keyCode) else keyCode == KeyEvent.KEYCODE_ENTER }

        requireView().findViewById<EmailField>(R.id.email_input)?.addTextChangedListener(EmailTextWatcher())
        // The same watcher class serves both password fields; the flag selects which label, which
        // validation and whether the length indicator updates.
        requireView().findViewById<PasswordField>(R.id.password_input)?.addTextChangedListener(PasswordTextWatcher(true))
        requireView().findViewById<PasswordField>(R.id.confirm_password_input)?.addTextChangedListener(PasswordTextWatcher(false))
    }

    private inner class EmailTextWatcher : CustomTextWatcher(), View.OnKeyListener {

        override fun afterTextChanged(editable: Editable?) {
            val userEmail = editable.toString()
            // The clear button and floating label are shown exactly when the field has any text.
            view?.findViewById<ImageView>(R.id.clear_button)?.visibility = if (userEmail.length > 0) View.VISIBLE else View.GONE
            if (userEmail.isEmpty()) {
                requireView().findViewById<TextView>(R.id.floating_email)?.visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.floating_email)?.visibility = View.VISIBLE
            }

            // A thrown validation error is only logged; finally still repaints the button from the
            // current flags.
            try {
                isEmailValid = UserCredentialsValidator.isEmailAcceptable(userEmail)
            } catch (e: Exception) {
                Timber.e(e, "Error attempting to validate email.")
            } finally {
                setButtonColor()
            }
        }

        override fun onKey(view: View, i: Int, keyEvent: KeyEvent): Boolean {
            return false
        }
    }

    // Submits the form on Enter and reports the key as handled.
    private fun keyCodeCheck(keyCode: Int): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            createNewAccount()
        }
        // Any other key returns false, so the field handles it normally.
        return keyCode == KeyEvent.KEYCODE_ENTER
    }

    private inner class PasswordTextWatcher(val isFirstPassword: Boolean) : CustomTextWatcher(), View.OnKeyListener {

        override fun afterTextChanged(editable: Editable?) {
            val password = editable.toString()

            if (password.isEmpty()) {

                if (isFirstPassword) {
                    requireView().findViewById<TextView>(R.id.floating_password)?.visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.floating_confirm_password)?.visibility = View.GONE
                }
            } else {

                if (isFirstPassword) {
                    requireView().findViewById<TextView>(R.id.floating_password)?.visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.floating_confirm_password)?.visibility = View.VISIBLE
                }
            }

            try {

                // An edit to the main password also rechecks the confirmation, because it can make
                // an earlier match stale. Example: both fields hold "Abcdefg1!" and both flags are
                // true; typing one more character into the password makes the confirmation flag
                // false.
                if (isFirstPassword) {
                    isPasswordValid = UserCredentialsValidator.isSignUpPasswordAcceptable(password)
                    isConfirmPasswordValid = isConfirmPasswordValid()
                } else {
                    isConfirmPasswordValid = isConfirmPasswordValid()
                }

            } catch (e: Exception) {
                Timber.e(e, "Error attempting to validate password.")
            } finally {
                setButtonColor()
                // Runs even when validation threw, but it only acts for the main password field.
                setRequirementsIndicator(isFirstPassword)
            }
        }

        /**
         * Returns false whenever the main password failed validation, even if both texts are
         * equal. Otherwise it compares the two fields' current text for exact equality.
         */
        private fun isConfirmPasswordValid(): Boolean {
            if (isPasswordValid) {
                val passwordEditText = view?.findViewById<PasswordField>(R.id.password_input)?.text.toString()
                val confirmEditText = view?.findViewById<PasswordField>(R.id.confirm_password_input)?.text.toString()
                return passwordEditText == confirmEditText
            }
            return false
        }

        override fun onKey(view: View, i: Int, keyEvent: KeyEvent): Boolean {
            return false
        }
    }

    /**
     * Changes only the tint; the button stays clickable either way.
     */
    private fun setButtonColor() {
        if (isEmailValid && isPasswordValid && isConfirmPasswordValid) {
            view?.findViewById<TextView>(R.id.sign_up_button)?.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.red))
        } else {
            view?.findViewById<TextView>(R.id.sign_up_button)?.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.grayed_out_red))
        }
    }

    private fun setRequirementsIndicator(isFirstPassword: Boolean) {
        if (isFirstPassword) {
            // Uses the main field's text length, or 0 when the view or text is missing. Example: 7
            // characters show the white icon and 8 show the red one, regardless of what the
            // validator decided.
            if ((view?.findViewById<PasswordField>(R.id.password_input)?.text?.length ?: 0) >= MIN_LENGTH_PASSWORD) {
                view?.findViewById<TextView>(R.id.minimum_of_8)?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pw_check_mark_red, 0, 0, 0)
            } else {
                view?.findViewById<TextView>(R.id.minimum_of_8)?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pw_check_mark_white, 0, 0, 0)
            }
        }
    }

    private fun createNewAccount() {
        // Returns without feedback unless all three flags are true.
        if (isEmailValid && isPasswordValid && isConfirmPasswordValid) {
            AmplitudeTrackingManager.onboardSignup(view?.findViewById<EmailField>(R.id.email_input)?.text.toString())
            val email = view?.findViewById<EmailField>(R.id.email_input)?.text.toString()
            val password = view?.findViewById<PasswordField>(R.id.password_input)?.text.toString()

            // Spaces are not caught by the flags, so any space stops submission here. The toast
            // appears only while the fragment is attached to an activity.
            if (password.contains(" ")) {
                if (activity != null) {
                    toastFactory.showMessage(R.string.do_not_use_spaces_in_password)
                }

                return
            }
            // Connectivity is checked before the request; when offline, only a no-network toast is
            // shown.
            if (NetworkUtilities.isOnline) {
                activity?.let {
                    UIUtilities.hideSoftInputForView(it)
                }
                showLoading()
                // Each submission registers another observer with this fragment as lifecycle
                // owner, so a success can be delivered more than once. A null response is ignored.
                signUpViewModel.createUser(email, password, lifecycleScope).observe(this, { response ->
                    if (response == null) {
                        return@observe
                    }

                    // Success also requires being online when the response arrives; if the device
                    // went offline, nothing advances.
                    if (response.isSuccessful && NetworkUtilities.isOnline) {
                        activity?.let {
                            // Only advance once, even if the response is delivered again.
                            if (!this@AuthSignUpFragment.isSuccessful) {
                                this@AuthSignUpFragment.isSuccessful = true
                                UIUtilities.hideSoftInputForView(it)
                                authShowNextDelegate?.showNextFragment()
                            }
                        }
                    }
                })
            } else {
                if (activity != null) {
                    toastFactory.showNoNetworkConnection()
                }
            }
        }
    }

    private fun setupViewModel() {
        // Loading is hidden on every emission. A null response shows the generic API alert,
        // success records tracking and disables screenshots, and anything else goes to
        // handleApiError.
        signUpViewModel.user.observe(this, { response ->
            hideLoading()
            if (response == null) {
                BaseActivity.showApiErrorAlert(activity, false)
            } else if (response.isSuccessful) {
                // Increments the "page-signup" counter by 1 and records it as "last-page".
                AmplitudeTrackingManager.incrementProperty("page-$trackingName", 1)
                AmplitudeTrackingManager.setProperty("last-page", "page-$trackingName")
                AmplitudeTrackingManager.skippableAuthAuthWallComplete()
                ScreenshotPermissionHelper.disallowScreenshotting()
            } else {
                handleApiError(response.apiError)
            }
        })

    }

    /**
     * A login error dialog with a single OK button that just dismisses it; nothing is shown when
     * detached.
     */
    private fun showIncorrectUserCredentialsAlert() {
        activity?.let {
            AlertUtilities.newDialogBuilder(it, R.string.login_error, R.string.sorry_but_that_username_and_password_are_incorrect)
                    .setPositiveButton(R.string.ok) { dialog, which -> dialog.dismiss() }
                    .create().show()
        }
    }

    /**
     * Maps the API exception's type to a message; the first matching branch wins. A missing error
     * or an unmatched type falls back to the generic API alert.
     */
    private fun handleApiError(apiError: ApiError?) {
        if (apiError == null) {
            BaseActivity.showApiErrorAlert(activity, false)
        } else {
            val apiException = apiError.apiException

            if (apiException is EmailIsAlreadyExistsException) {
                showEmailIsAlreadyRegisteredAlert()
            } else if (apiException is PasswordIsTooShortException) {
                toastFactory.showMessage(R.string.password_is_too_short)
            } else if (apiException is PasswordNeedLowercaseException) {
                toastFactory.showMessage(R.string.password_must_contain_lowercase_letter)
            } else if (apiException is PasswordNeedUppercaseException) {
                toastFactory.showMessage(R.string.password_must_contain_capital_letter)
            } else if (apiException is PasswordNeedSpecialCharOrNumException) {
                toastFactory.showMessage(R.string.password_must_contain_special_character_or_number)
            } else if (apiException is InvalidEmailException) {
                toastFactory.showMessage(R.string.invalid_email_address)
            } else if (apiException is InvalidLoginCredentialsException) {
                // Invalid credentials get a dialog rather than a toast.
                showIncorrectUserCredentialsAlert()
            } else {
                BaseActivity.showApiErrorAlert(activity, false)
            }
        }
    }

    /**
     * The message embeds the email field's current text. Log in goes to the login screen through
     * the delegate and then dismisses; Cancel only dismisses. Nothing is shown when the fragment
     * is detached.
     */
    private fun showEmailIsAlreadyRegisteredAlert() {
        activity?.let {
            val builder = AlertUtilities.newDialogBuilder(it,
                    getString(R.string.email_is_already_registered),
                    getString(R.string.log_in_with_X_or_sign_up, view?.findViewById<EmailField>(R.id.email_input)?.text.toString()))

            builder.setPositiveButton(R.string.log_in) { dialog, which ->
                authShowNextDelegate?.showLogin()
                dialog.dismiss()
            }

            builder.setNegativeButton(R.string.cancel) { dialog, which -> dialog.dismiss() }

            builder.create().show()
        }
    }

}
