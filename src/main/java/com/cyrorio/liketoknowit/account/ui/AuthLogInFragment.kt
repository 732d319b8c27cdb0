/*
 * Runs the log-in screen: text watchers on the email and password fields keep two validity flags,
 * and those flags set the log-in button's tint and decide whether a login may start. Login starts
 * from the button or the Enter key and runs through doLogin, which rejects spaces and offline use
 * before passing the credentials and lifecycleScope to SignInViewModel. The view model's user
 * LiveData is observed from onCreate, so the observer is in place before any request is sent. The
 * result hides the loading state and then either moves on through the AuthShowNextDelegate or
 * shows an error dialog. The delegate must be set through setAuthDelegate; if it is missing when
 * login succeeds, a generic API error alert is shown instead.
 */
package com.cyrorio.liketoknowit.account.ui

import com.cyrorio.liketoknowit.app.BaseActivity
import android.content.res.ColorStateList
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.UserCredentialsValidator
import com.cyrorio.liketoknowit.account.exceptions.AccountDoesNotExistException
import com.cyrorio.liketoknowit.account.exceptions.InvalidLoginCredentialsException
import com.cyrorio.liketoknowit.account.exceptions.InvalidPasswordException
import com.cyrorio.liketoknowit.account.ui.viewmodels.SignInViewModel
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
import com.cyrorio.liketoknowit.widgets.PasswordField
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Used for logging into an existing account.
 */
class AuthLogInFragment : BaseFragment(), AuthFragmentDelegate {

    /**
     * Both flags start false, so the button stays grayed out and doLogin does nothing until both
     * watchers report acceptable text.
     */
    private var isEmailValid = false
    private var isPasswordValid = false

    /**
     * Resolved lazily through Koin on first use.
     */
    private val toastFactory: ToastFactory by inject()

    private var authShowNextDelegate: AuthShowNextDelegate? = null

    private val signInViewModel: SignInViewModel by viewModels()

    /**
     * Sets ViewTracking's current view and builds the analytics keys, giving "page-login" in the
     * success path.
     */
    override val trackingName: String = "login"

    override val layoutResourceId: Int? = R.layout.auth_log_in_layout

    /**
     * Called by the hosting flow; until then sign-up, forgot-password and success navigation have
     * no target.
     */
    override fun setAuthDelegate(delegate: AuthShowNextDelegate) {
        this.authShowNextDelegate = delegate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AmplitudeTrackingManager.trackNavigation(this::class.java, NavigationType.PUSHED)
        ViewTracking.currentView = trackingName
        AmplitudeTrackingManager.skippableAuthLogIn()
        setupViewModel()
    }

    override fun onResume() {
        super.onResume()
        // The watchers are attached in onViewCreated, before this runs, so clearing the field also
        // re-runs PasswordTextWatcher and resets the password flag and the button tint.
        view?.findViewById<PasswordField>(R.id.password_input)?.text?.clear()
    }

    private fun changeColorOnFocus(view: TextView?, isFocused: Boolean) {
        val color = if (isFocused) R.color.red else R.color.black
        view?.setTextColor(ContextCompat.getColor(requireContext(), color))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The default only applies when arguments exist; with no arguments the value is null and
        // takes the else branch. Only an explicit false shows the close icon: newInstance(false)
        // makes the icon finish the activity, while newInstance(true) or no arguments clears the
        // icon and sets no click listener here.
        val backToSplash = arguments?.getBoolean(ARG_BACK_TO_SPLASH, true)
        val leaveButton = this.view?.findViewById<ImageView>(R.id.leave_button)
        if (backToSplash == false) {
            leaveButton?.setImageResource(R.drawable.ic_close_black_vector)
            leaveButton?.setOnClickListener {
                requireActivity().finish()
            }
        } else {
            leaveButton?.setImageDrawable(null)
        }

        this.view?.findViewById<EmailField>(R.id.email_input)?.setOnFocusChangeListener { _, hasFocus -> changeColorOnFocus(this.view?.findViewById(R.id.floating_email), hasFocus) }
        this.view?.findViewById<PasswordField>(R.id.password_input)?.setOnFocusChangeListener { _, hasFocus -> changeColorOnFocus(this.view?.findViewById(R.id.floating_password), hasFocus) }
        this.view?.findViewById<TextView>(R.id.log_in_button)?.setOnClickListener {
            // Only the password flag is checked here, but doLogin also requires a valid email, so
            // an invalid email still blocks the request.
            if (isPasswordValid) {
                doLogin()
            }
        }
        this.view?.findViewById<TextView>(R.id.sign_up_button)?.setOnClickListener { authShowNextDelegate?.showSignUp() }
        // ORs the underline flag into the link's existing paint flags, keeping the other flags
        // set.
        this.view?.findViewById<TextView>(R.id.forgot_password_link)?.paintFlags = this.view?.findViewById<TextView>(R.id.forgot_password_link)!!.paintFlags  or Paint.UNDERLINE_TEXT_FLAG
        this.view?.findViewById<TextView>(R.id.forgot_password_link)?.setOnClickListener { authShowNextDelegate?.forgotPassword() }
        this.view?.findViewById<ImageView>(R.id.clear_button)?.setOnClickListener { this.view?.findViewById<EmailField>(R.id.email_input)?.text?.clear() }
        this.view?.findViewById<EmailField>(R.id.email_input)?.addTextChangedListener(EmailTextWatcher())
        this.view?.findViewById<PasswordField>(R.id.password_input)?.addTextChangedListener(PasswordTextWatcher())
        this.view?.findViewById<PasswordField>(R.id.password_input)?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Only the key-down logs in, so one press sends one login.
                if (isPasswordValid && event.action == KeyEvent.ACTION_DOWN) {
                    doLogin()
                }
                // Enter is consumed on both key-down and key-up, so the field does no further
                // handling of it.
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }

    private fun setButtonColor() {
        // A red button means both flags are true; any other combination gives the grayed-out tint.
        val color = if (isEmailValid && isPasswordValid) {
            R.color.red
        } else {
            R.color.grayed_out_red
        }

        view?.findViewById<TextView>(R.id.log_in_button)?.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), color))
    }

    private fun doLogin() {
        if (isEmailValid && isPasswordValid) {
            val email = view?.findViewById<EmailField>(R.id.email_input)?.text.toString()
            val password = view?.findViewById<PasswordField>(R.id.password_input)?.text.toString()

            // The attempt is tracked before the space and network checks, so rejected attempts are
            // still recorded.
            AmplitudeTrackingManager.onboardLogin(email)

            // For example, "my pass" fails here: a toast is shown and no request is made.
            if (password.contains(" ")) {
                toastFactory.showMessage(R.string.do_not_use_spaces_in_password)
                return
            }

            if (NetworkUtilities.isOnline()) {
                // The keyboard is hidden and loading is shown before the request; the user
                // observer calls hideLoading on every emission.
                activity?.let { UIUtilities.hideSoftInputForView(it) }
                showLoading()
                signInViewModel.doLogin(email, password, lifecycleScope)
            } else {
                toastFactory.showNoNetworkConnection()
            }
        }
    }

    private fun setupViewModel() {
        // The fragment itself is the lifecycle owner, so emissions arrive only while it is
        // started. Both a null response and an unsuccessful one lead to an alert.
        signInViewModel.user.observe(this, Observer { authResponse ->
            hideLoading()

            when {
                authResponse != null -> {
                    if (authResponse.isSuccessful) {
                        AmplitudeTrackingManager.incrementProperty("page-$trackingName", 1)
                        AmplitudeTrackingManager.setProperty("last-page", "page-$trackingName")
                        AmplitudeTrackingManager.skippableAuthAuthWallComplete()

                        // apply returns the delegate it was called on, so the elvis branch runs
                        // only when no delegate has been set.
                        authShowNextDelegate?.apply {
                            this.showNextFragment()
                        } ?: BaseActivity.showApiErrorAlert(activity, false)
                    } else {
                        handleApiError(authResponse.apiError)
                    }
                }
                else -> BaseActivity.showApiErrorAlert(activity, false)
            }
        })
    }

    /**
     * Credential and password exceptions share the incorrect-credentials dialog, and a missing
     * account offers sign-up. Any other exception, or a null apiError, falls back to the generic
     * alert.
     */
    private fun handleApiError(apiError: ApiError?) {
        apiError?.let { error ->
            when (error.apiException) {
                is InvalidLoginCredentialsException,
                is InvalidPasswordException -> showIncorrectUserCredentialsAlert()

                is AccountDoesNotExistException -> showAccountDoesNotExistAlert()

                else -> BaseActivity.showApiErrorAlert(activity, false)
            }
        } ?: BaseActivity.showApiErrorAlert(activity, false)
    }

    /**
     * The positive button hands off to sign-up through the delegate and then dismisses the dialog;
     * cancel only dismisses it.
     */
    private fun showAccountDoesNotExistAlert() {
        activity?.let {
            val builder = AlertUtilities.newDialogBuilder(
                    it,
                    R.string.new_to_like_to_know_it,
                    R.string.this_email_is_not_registered)

            builder.setPositiveButton(R.string.sign_up) { dialogInterface, _ ->
                authShowNextDelegate?.showSignUp()
                dialogInterface.dismiss()
            }.setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }.create().show()
        }
    }

    /**
     * Offers a single OK button and no recovery action; the fields keep their contents.
     */
    private fun showIncorrectUserCredentialsAlert() {
        activity?.let {
            AlertUtilities.newDialogBuilder(
                it,
                R.string.login_error,
                R.string.sorry_but_that_username_and_password_are_incorrect
            ).setPositiveButton(R.string.ok) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }.create().show()
        }

    }

    /**
     * Shows the clear button and floating label only for non-empty text, then updates
     * isEmailValid.
     */
    private inner class EmailTextWatcher : CustomTextWatcher(),
            View.OnKeyListener {

        override fun afterTextChanged(editable: Editable?) {
            val text = editable.toString()
            view?.findViewById<ImageView>(R.id.clear_button)?.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
            if (text.isEmpty()) {
                view?.findViewById<TextView>(R.id.floating_email)!!.visibility = View.GONE
            } else {
                view?.findViewById<TextView>(R.id.floating_email)!!.visibility = View.VISIBLE
            }
            // If the validator throws, isEmailValid keeps its previous value; the finally block
            // still refreshes the button tint, so the tint always matches the flags.
            try {
                isEmailValid = UserCredentialsValidator.isEmailAcceptable(text)
            } catch (e: Exception) {
                Timber.e(e, "Error attempting to validate email.")
            } finally {
                setButtonColor()
            }
        }

        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                doLogin()
            }
            return keyCode == KeyEvent.KEYCODE_ENTER
        }
    }

    /**
     * Validates with the sign-up password rule, and the result decides whether login is allowed at
     * all.
     */
    private inner class PasswordTextWatcher : CustomTextWatcher(),
            View.OnKeyListener {

        override fun afterTextChanged(editable: Editable?) {
            val text = editable.toString()
            if (text.isEmpty()) {
                view?.findViewById<TextView>(R.id.floating_password)!!.visibility = View.GONE
            } else {
                view?.findViewById<TextView>(R.id.floating_password)!!.visibility = View.VISIBLE
            }
            // Same pattern as the email watcher: if validation throws, the old flag value is kept
            // and the tint is still refreshed.
            try {
                isPasswordValid = UserCredentialsValidator.isSignUpPasswordAcceptable(text)
            } catch (e: Exception) {
                Timber.e(e, "Error attempting to validate password.")
            } finally {
                setButtonColor()
            }
        }

        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (isPasswordValid) {
                    doLogin()
                }
            }
            return keyCode == KeyEvent.KEYCODE_ENTER
        }
    }

    companion object {

        const val ARG_BACK_TO_SPLASH = "ARG_BACK_TO_SPLASH"

        /**
         * The flag is stored in arguments, so onViewCreated can still read it when the fragment is
         * recreated.
         */
        fun newInstance(isBackToSplash:Boolean): AuthLogInFragment = AuthLogInFragment().apply {
            arguments = bundleOf(ARG_BACK_TO_SPLASH to isBackToSplash)
        }
    }
}
