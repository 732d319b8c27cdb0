/*
 * Shows a change-password form with current, new and confirm fields, masks those fields for
 * FullstoryPrivacy, and sends the change through UpdatePasswordViewModel. Text watchers wired in
 * init re-run the password criteria on every edit and store the results in isNewPasswordValid and
 * isConfirmPasswordValid. shouldEnableSave combines those flags with a match check to toggle the
 * toolbar save item. Tapping save calls updatePassword, which stops offline or space-containing
 * input, disables fields and hands the view model callback back to the UI thread for
 * handleUpdatePasswordResponse. A forgot-password link asks ForgotPasswordViewModel to send a
 * reset email to the current user's address.
 */
package com.cyrorio.liketoknowit.account.ui

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputLayout
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.exceptions.PasswordIsNotAcceptableException
import com.cyrorio.liketoknowit.account.ui.viewmodels.ForgotPasswordViewModel
import com.cyrorio.liketoknowit.account.ui.viewmodels.UpdatePasswordViewModel
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.adapters.fullstory.FullstoryPrivacy
import com.cyrorio.liketoknowit.databinding.PubFragmentUpdatePasswordBinding
import com.cyrorio.liketoknowit.menutab.host.MenuHostFragment
import com.cyrorio.liketoknowit.utilities.AlertUtilities
import com.cyrorio.liketoknowit.utilities.CustomTextWatcher
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.StringUtils
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.utilities.validator.ValidateType
import com.cyrorio.liketoknowit.utilities.validator.ValidatorFactory
import models.ApiResponse
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * The activity itself is the touch listener for all three password fields, through onTouch at the
 * bottom of the class.
 */
class UpdatePasswordActivity : BaseActivity(), View.OnTouchListener {

    /**
     * Assigned in setDataBinding during onCreate; every later method reads it, so none may run
     * before onCreate.
     */
    private lateinit var binding:  PubFragmentUpdatePasswordBinding
    private val toastFactory : ToastFactory by inject()

    /**
     * viewModels() scopes both view models to this activity and creates each lazily on first
     * access.
     */
    private val mUpdatePasswordViewModel:  UpdatePasswordViewModel by viewModels()

    private val mForgotPasswordViewModel:  ForgotPasswordViewModel by viewModels()

    /**
     * Shared state written by the watchers' finally blocks and read by shouldEnableSave; both
     * start false, so save stays disabled until both fields pass all four criteria.
     */
    var isNewPasswordValid: Boolean = false
    var isConfirmPasswordValid: Boolean = false

    companion object {
        const val TRACKING_NAME = "account-password"
    }

    override val trackingName: String?
        get() = TRACKING_NAME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setDataBinding().root)
    }

    private fun setDataBinding(): PubFragmentUpdatePasswordBinding {
        // Masking runs right after inflation, on the same view instances that onCreate then passes
        // to setContentView.
        binding = PubFragmentUpdatePasswordBinding.inflate(LayoutInflater.from(this))
        maskSensitiveFields()
        return binding
    }

    private fun maskSensitiveFields() {
        FullstoryPrivacy.maskClassicView(binding.updateInclude.pubCurrentPasswordField)
        FullstoryPrivacy.maskClassicView(binding.updateInclude.pubNewPasswordField)
        FullstoryPrivacy.maskClassicView(binding.updateInclude.pubConfirmNewPasswordField)
    }

    /**
     * Runs after onCreate, so binding already exists when init attaches listeners to it.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Paired with the "popped-to" event sent in onDestroy.
        Eventing.trackNavigation(this.javaClass,"pushed-to",false,null,mapOf())
        ViewTracking.setCurrentView(trackingName)
        init()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_save -> {
                // Only the current and new field values are sent; the confirm field is never
                // submitted, and its match is enforced only by keeping save disabled.
                updatePassword(binding.updateInclude.pubCurrentPasswordField.text.toString(), binding.updateInclude.pubNewPasswordField.text.toString(), binding.updateInclude.pubCurrentPasswordField, binding.updateInclude.pubNewPasswordField)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.pub_menu_generic_save, menu)
        // Passing the new field makes arePWsTheSame compare it against the confirm field, so the
        // freshly inflated item starts in the right state.
        shouldEnableSave(binding.updateInclude.pubNewPasswordField)
        return true
    }

    private fun init () {
        setToolbarTitle(R.string.change_password_text)

        binding.updateInclude.pubCurrentPasswordField.setOnTouchListener(this)
        binding.updateInclude.pubNewPasswordField.setOnTouchListener(this)
        binding.updateInclude.pubConfirmNewPasswordField.setOnTouchListener(this)

        // All four requirement icons start in the unmet style; only newPasswordWatcher switches
        // them to the green check.
        binding.updateInclude.requirementsInclude.minimumCharactersTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pw_check_mark_inverse, 0, 0, 0)
        binding.updateInclude.requirementsInclude.mustContainCapitalsTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pw_check_mark_inverse, 0, 0, 0)
        binding.updateInclude.requirementsInclude.mustContainLowersTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pw_check_mark_inverse, 0, 0, 0)
        binding.updateInclude.requirementsInclude.mustContainSpecialsTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pw_check_mark_inverse, 0, 0, 0)

        // Only restyles the hint: stronger colour while the field has text, weak colour when it is
        // empty. The current password is not validated locally.
        val currentPasswordWatcher = object : CustomTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                if (s.isNotEmpty()) {
                    setTextInputLayoutHintColor(binding.updateInclude.currentPwTextInputLayout, this@UpdatePasswordActivity, R.color.runway_text_color_text_stronger)
                } else {
                    setTextInputLayoutHintColor(binding.updateInclude.currentPwTextInputLayout, this@UpdatePasswordActivity, R.color.runway_text_color_text_weak)
                }
            }
        }

        // Criteria types: 1 = minimum length, 2 = capital letter, 3 = lowercase letter, 4 = special character
        val newPasswordWatcher = object : CustomTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Reset to false on every keystroke, so any criterion not reached before an
                // exception counts as unmet.
                var isLowerCasePasswordValid = false
                var isUpperCasePasswordValid = false
                var isPasswordLengthValid = false
                var isSpecialCharactersPasswordValid = false
                super.onTextChanged(s, start, before, count)

                if (s.isNotEmpty()) {
                    setTextInputLayoutHintColor(binding.updateInclude.newPwTextInputLayout, this@UpdatePasswordActivity, R.color.runway_text_color_text_stronger)
                } else {
                    setTextInputLayoutHintColor(binding.updateInclude.newPwTextInputLayout, this@UpdatePasswordActivity, R.color.runway_text_color_text_weak)
                }

                // All four checks run before any icon changes. If check 1 throws after check 2 has
                // passed, no icon is updated and length, lowercase and special stay false.
                try {
                    isUpperCasePasswordValid = isCriteriaMet(s.toString(), 2)
                    isPasswordLengthValid = isCriteriaMet(s.toString(), 1)
                    isLowerCasePasswordValid = isCriteriaMet(s.toString(), 3)
                    isSpecialCharactersPasswordValid = isCriteriaMet(s.toString(), 4)
                    if (isUpperCasePasswordValid) {
                        binding.updateInclude.requirementsInclude.mustContainCapitalsTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pw_check_mark_green, 0, 0, 0)
                    } else {
                        binding.updateInclude.requirementsInclude.mustContainCapitalsTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pw_check_mark_inverse, 0, 0, 0)
                    }
                    if (isPasswordLengthValid) {
                        binding.updateInclude.requirementsInclude.minimumCharactersTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pw_check_mark_green, 0, 0, 0)
                    } else {
                        binding.updateInclude.requirementsInclude.minimumCharactersTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pw_check_mark_inverse, 0, 0, 0)
                    }
                    if (isLowerCasePasswordValid) {
                        binding.updateInclude.requirementsInclude.mustContainLowersTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pw_check_mark_green, 0, 0, 0)
                    } else {
                        binding.updateInclude.requirementsInclude.mustContainLowersTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pw_check_mark_inverse, 0, 0, 0)
                    }
                    if (isSpecialCharactersPasswordValid) {
                        binding.updateInclude.requirementsInclude.mustContainSpecialsTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pw_check_mark_green, 0, 0, 0)
                    } else {
                        binding.updateInclude.requirementsInclude.mustContainSpecialsTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pw_check_mark_inverse, 0, 0, 0)
                    }
                } catch (e: PasswordIsNotAcceptableException) {
                    Timber.e(e)
                } finally {
                    // finally runs whether or not the validator threw. In the case above, length
                    // is still false, so isNewPasswordValid becomes false and save is disabled.
                    isNewPasswordValid = isPasswordLengthValid && isLowerCasePasswordValid && isUpperCasePasswordValid && isSpecialCharactersPasswordValid
                    // The new field is passed so the match check compares it against the confirm
                    // field.
                    shouldEnableSave(binding.updateInclude.pubNewPasswordField)
                }
            }
        }

        // Runs the same four checks on the confirm field but updates no icons; the requirement
        // list reflects the new field only.
        val confirmPasswordWatcher = object : CustomTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                var isLowerCasePasswordValid = false
                var isUpperCasePasswordValid = false
                var isPasswordLengthValid = false
                var isSpecialCharactersPasswordValid = false

                super.onTextChanged(s, start, before, count)

                if (s.isNotEmpty()) {
                    setTextInputLayoutHintColor(binding.updateInclude.confirmPwTextInputLayout, this@UpdatePasswordActivity, R.color.runway_text_color_text_stronger)
                } else {
                    setTextInputLayoutHintColor(binding.updateInclude.confirmPwTextInputLayout, this@UpdatePasswordActivity, R.color.runway_text_color_text_weak)
                }

                try {
                    isUpperCasePasswordValid = isCriteriaMet(s.toString(), 2)
                    isPasswordLengthValid = isCriteriaMet(s.toString(), 1)
                    isLowerCasePasswordValid = isCriteriaMet(s.toString(), 3)
                    isSpecialCharactersPasswordValid = isCriteriaMet(s.toString(), 4)
                } catch (e: PasswordIsNotAcceptableException) {
                    Timber.e(e)
                } finally {
                    isConfirmPasswordValid = isLowerCasePasswordValid && isUpperCasePasswordValid && isPasswordLengthValid && isSpecialCharactersPasswordValid
                    // The confirm field is passed here, so arePWsTheSame compares in the other
                    // direction; either way the same two texts are compared.
                    shouldEnableSave(binding.updateInclude.pubConfirmNewPasswordField)
                }
            }
        }

        binding.updateInclude.pubCurrentPasswordField.addTextChangedListener(currentPasswordWatcher)
        binding.updateInclude.pubNewPasswordField.addTextChangedListener(newPasswordWatcher)
        binding.updateInclude.pubConfirmNewPasswordField.addTextChangedListener(confirmPasswordWatcher)
        // Only the forgot-password link gets a click listener; saving goes through the options
        // menu.
        binding.updateInclude.forgotPasswordTv.setOnClickListener { forgotPassword() }
    }

    private fun setTextInputLayoutHintColor(textInputLayout: TextInputLayout, context: Context, colorIdRes: Int) {
        // ColorStateList.valueOf builds a list with one colour for every state, so the hint keeps
        // that colour whether or not the field is focused.
        textInputLayout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, colorIdRes)))
    }

    /**
     * Save is enabled only when both validity flags are true and the two texts are equal. For
     * example, if both fields pass every criterion but differ by one character, save stays
     * disabled.
     */
    private fun shouldEnableSave(verifyPWField: EditText) {
        val saveMenuItem: MenuItem? = toolbar?.menu?.findItem(R.id.action_save)
        // toolbar or its menu may be null before the options menu is inflated, so this becomes a
        // no-op then; onCreateOptionsMenu calls it again to catch up.
        saveMenuItem?.isEnabled = (isNewPasswordValid && isConfirmPasswordValid && arePWsTheSame(verifyPWField))
    }

    /**
     * The argument picks which field is compared against the other. Any other EditText returns
     * false, which keeps save disabled.
     */
    private fun arePWsTheSame(verifyPWField: EditText): Boolean {
        return when (verifyPWField) {
            binding.updateInclude.pubNewPasswordField -> verifyPWField.text.toString() == binding.updateInclude.pubConfirmNewPasswordField.text.toString()
            binding.updateInclude.pubConfirmNewPasswordField -> verifyPWField.text.toString() == binding.updateInclude.pubNewPasswordField.text.toString()
            else -> false
        }
    }

    /**
     * Callers catch PasswordIsNotAcceptableException, log it through Timber and treat the
     * unevaluated criteria as unmet.
     */
    @Throws(PasswordIsNotAcceptableException::class)
    private fun isCriteriaMet(password: String, criteriaType: Int): Boolean {
        // A new factory and validator are created on every call, so each keystroke builds four of
        // them per watcher.
        val validator = ValidatorFactory().getValidator(ValidateType.PASSWORD)
        return validator.isValid(password, criteriaType)
    }


    private fun forgotPassword() {
        // When offline, nothing is requested and toastFactory shows its no-network message.
        if (NetworkUtilities.isOnlineOrToast()) {
            showLoading()
            // If currentUser or its email is null, no request is made.
            currentUser?.email?.let { email ->
                mForgotPasswordViewModel.forgotPassword(email) { result ->
                    runOnUiThread {
                        handleForgotPasswordResponse(result)
                    }
                }
            }
        } else {
            toastFactory.showNoNetworkConnection()
        }
    }

    private fun handleForgotPasswordResponse(result: ApiResponse<String>) {
        hideLoading()
        // Only status 200 counts as success; any other status shows the generic API error alert.
        if (result.status == 200) {
            // Falls back to an empty string if the user has no email by the time the response
            // arrives.
            showEmailWasSentAlert(currentUser?.email ?: "")
        } else {
            showApiErrorAlert(this, true)
        }
    }

    private fun showEmailWasSentAlert(email: String) {
        AlertUtilities.newDialogBuilder(
                this,
                getString(R.string.sent),
                getString(R.string.password_reset_instructions_were_sent_X, email))
                .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                .create()
                .show()
    }

    /**
     * Shown for the "invalid-password" error code in handleUpdatePasswordResponse.
     */
    private fun showInvalidPasswordAlert() {
        val builder = AlertUtilities.newDialogBuilder(
                this,
                R.string.oops,
                R.string.password_you_entered_is_incorrect)
        builder.setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }

    private fun updatePassword(currentPw: String, newPw: String, currentPwTv: TextView, newPwTv: TextView) {
        // Offline input returns here, before the loading indicator is shown or any field is
        // disabled.
        if (!NetworkUtilities.isOnlineOrToast()) return
        // When StringUtils.hasTextSpace reports true for newPw, no request is sent and the
        // no-spaces dialog is shown instead.
        if (!StringUtils.hasTextSpace(newPw)) {
            showLoading()
            // The current and new fields are locked while the request is in flight;
            // handleUpdatePasswordResponse unlocks them.
            UIUtilities.enableOrDisableViews(false, currentPwTv, newPwTv)
            mUpdatePasswordViewModel.updatePassword(currentPw, newPw) { result ->
                runOnUiThread {
                    handleUpdatePasswordResponse(result)
                }
            }
        } else {
            showDoNotUseSpacesInPasswordAlert()
        }
    }

    private fun handleUpdatePasswordResponse(result: ApiResponse<String>) {
        hideLoading()
        // The fields are re-enabled before branching, so they are usable again after every error
        // path.
        UIUtilities.enableOrDisableViews(true, binding.updateInclude.pubCurrentPasswordField, binding.updateInclude.pubNewPasswordField)
        // Status 200 returns RESULT_OK to the caller and closes the screen. A non-200 response
        // with errorCode "invalid-password-too-short" shows a toast and keeps the screen open. A
        // non-200 response with a null errorCode falls through to the generic alert.
        if (result.status == 200) {
            setResult(Activity.RESULT_OK)
            finish()
        } else if (result.errorCode != null) {
            // Each known code maps to one message; any unrecognised code gets the generic API
            // error alert.
            when (result.errorCode) {
                "invalid-password" -> showInvalidPasswordAlert()
                "invalid-password-need-lowercase" -> toastFactory.showMessage(R.string.password_must_contain_lowercase_letter)
                "invalid-password-too-short" -> toastFactory.showMessage(R.string.password_is_too_short)
                "invalid-password-need-uppercase" -> toastFactory.showMessage(R.string.password_must_contain_capital_letter)
                "invalid-password-need-special-char-or-num" -> toastFactory.showMessage(R.string.password_must_contain_special_character_or_number)
                else -> showApiErrorAlert(this, true)
            }
        } else {
            showApiErrorAlert(this, true)
        }
    }

    /**
     * Shown by updatePassword when StringUtils.hasTextSpace reports true for the new password.
     */
    private fun showDoNotUseSpacesInPasswordAlert() {
        val builder = AlertUtilities.newDialogBuilder(
                this,
                R.string.update_password_error,
                R.string.do_not_use_spaces_in_password)
        builder.setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v is EditText) {
            // performClick is called for every motion event on a password field, whatever its
            // action.
            v.performClick()
        }
        // Returning false leaves the event unconsumed, so the EditText still handles it as usual,
        // for example placing the cursor.
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Records navigation back to MenuHostFragment when this activity is destroyed.
        Eventing.trackNavigation(MenuHostFragment::class.java,"popped-to",false,null,mapOf())
    }
}
