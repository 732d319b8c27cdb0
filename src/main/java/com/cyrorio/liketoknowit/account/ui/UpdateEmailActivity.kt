/*
 * Lets the user change the account email by typing it twice. The new-email field starts with the
 * current email, and both fields are validated on every keystroke. Save is enabled only when both
 * are valid and identical. Save sends the confirmation text through UpdateEmailViewModel and
 * handles the reply on the UI thread: 200 finishes with RESULT_OK, 400 with
 * "account-already-exists" shows a dedicated alert, and anything else shows the generic API error.
 * The binding is created in onCreate, and init, the menu and Save all depend on it.
 */
package com.cyrorio.liketoknowit.account.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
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
import com.cyrorio.liketoknowit.account.exceptions.EmailIsNotAcceptableException
import com.cyrorio.liketoknowit.account.ui.viewmodels.UpdateEmailViewModel
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.adapters.fullstory.FullstoryPrivacy
import com.cyrorio.liketoknowit.databinding.PubFragmentUpdateEmailBinding
import com.cyrorio.liketoknowit.menutab.host.MenuHostFragment
import com.cyrorio.liketoknowit.utilities.AlertUtilities
import com.cyrorio.liketoknowit.utilities.CustomTextWatcher
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.utilities.validator.ValidateType
import com.cyrorio.liketoknowit.utilities.validator.ValidatorFactory
import models.UpdateEmailResponse

/**
 * Listens to touches on both email fields; onTouch calls performClick and returns false, so the
 * field's normal touch handling still runs.
 */
class UpdateEmailActivity : BaseActivity(), View.OnTouchListener {

    override val trackingName = TRACKING_NAME
    private lateinit var binding: PubFragmentUpdateEmailBinding
    private val mUpdateEmailViewModel by viewModels<UpdateEmailViewModel>()
    /**
     * Both flags start false and are only changed by the text watchers, so Save stays disabled
     * until each field has been edited into a valid email.
     */
    var isEmailAcceptable = false
    var isConfirmEmailAcceptable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This assigns the lateinit binding; every later callback reads it and would throw if it
        // ran before this.
        setContentView(setDataBinding().root)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        Eventing.trackNavigation(javaClass, "pushed-to", properties = emptyMap())
        ViewTracking.setCurrentView(trackingName)
        // Runs after onCreate has set the content view, so the binding's views exist when
        // listeners are attached.
        init()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_save -> {
                // Save sends the confirmation text, which equals the new-email text whenever Save
                // is enabled; the field is passed so it can be disabled while the request runs.
                updateEmail(binding.emailView.pubConfirmEmailField.text.toString(), binding.emailView.pubConfirmEmailField)
                true
            } else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.pub_menu_generic_save, menu)
        // Applies the current flags to Save once the menu exists; with both flags still false it
        // starts disabled.
        shouldSaveBeEnabled(binding.emailView.pubNewEmailField)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        Eventing.trackNavigation(MenuHostFragment::class.java, "popped-to", properties = emptyMap())
    }

    private fun init() {
        setToolbarTitle(R.string.change_email)
        val currentUser = currentUser
        binding.emailView.apply {
            // The watchers are attached after this setText, so the prefilled email does not
            // trigger validation and the flags stay false.
            pubNewEmailField.setText(currentUser?.email)
            FullstoryPrivacy.maskClassicView(pubNewEmailField)
            FullstoryPrivacy.maskClassicView(pubConfirmEmailField)
        }

        binding.emailView.pubNewEmailField.setOnTouchListener(this)
        binding.emailView.pubConfirmEmailField.setOnTouchListener(this)

        binding.emailView.pubNewEmailField.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                super.onTextChanged(charSequence, i, i1, i2)
                // The hint colour reflects whether the field has content: stronger when non-empty,
                // weak when empty.
                if (charSequence.isNotEmpty()) {
                    setTextInputLayoutHintColor(
                        binding.emailView.pubNewEmailLayout,
                        this@UpdateEmailActivity,
                        R.color.runway_text_color_text_stronger
                    )
                } else {
                    setTextInputLayoutHintColor(
                        binding.emailView.pubNewEmailLayout,
                        this@UpdateEmailActivity,
                        R.color.runway_text_color_text_weak
                    )
                }
                // If validation throws, the flag is reset to false, and the finally block still
                // re-evaluates Save.
                try {
                    isEmailAcceptable = isCriteriaMet(binding.emailView.pubNewEmailField.text.toString())
                } catch (e: EmailIsNotAcceptableException) {
                    isEmailAcceptable = false
                    e.printStackTrace()
                } finally {
                    shouldSaveBeEnabled(binding.emailView.pubNewEmailField)
                }
            }
        })

        binding.emailView.pubConfirmEmailField.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                super.onTextChanged(charSequence, i, i1, i2)

                if (charSequence.isNotEmpty()) {
                    setTextInputLayoutHintColor(
                        binding.emailView.confirmEmailTextInputLayout,
                        this@UpdateEmailActivity,
                        R.color.runway_text_color_text_stronger
                    )
                } else {
                    setTextInputLayoutHintColor(
                        binding.emailView.confirmEmailTextInputLayout,
                        this@UpdateEmailActivity,
                        R.color.runway_text_color_text_weak
                    )
                }
                // Same handling as the new-email field: a thrown validation resets the flag and
                // Save is still re-evaluated.
                try {
                    isConfirmEmailAcceptable = isCriteriaMet(binding.emailView.pubConfirmEmailField.text.toString())
                } catch (e: EmailIsNotAcceptableException) {
                    isConfirmEmailAcceptable = false
                    e.printStackTrace()
                } finally {
                    shouldSaveBeEnabled(binding.emailView.pubConfirmEmailField)
                }
            }
        })
    }

    private fun setTextInputLayoutHintColor(textInputLayout: TextInputLayout, context: Context, colorIdRes: Int) {
        textInputLayout.defaultHintTextColor = ColorStateList.valueOf(ContextCompat.getColor(context, colorIdRes))
    }

    private fun setDataBinding(): PubFragmentUpdateEmailBinding {
        binding = PubFragmentUpdateEmailBinding.inflate(LayoutInflater.from(this))
        return binding
    }

    private fun shouldSaveBeEnabled(verifyEmailField: EditText) {
        // The item is looked up through the toolbar's menu; if the toolbar or menu is null, the
        // enabled state is simply not touched.
        val item = toolbar?.menu?.findItem(R.id.action_save)
        val enabled = isEmailAcceptable && isConfirmEmailAcceptable && areEmailsTheSame(verifyEmailField)
        item?.isEnabled = enabled
    }

    @Throws(EmailIsNotAcceptableException::class)
    private fun isCriteriaMet(email: String): Boolean {
        val validator = ValidatorFactory().getValidator(ValidateType.EMAIL)
        // Exceptions from the validator propagate to the watchers, which treat them as "not
        // acceptable".
        return validator.isValid(email, 0)
    }

    private fun areEmailsTheSame(verifyEmailField: EditText): Boolean {
        // Compares by identity to decide which field is the other one; any view that is neither
        // field yields false and so disables Save.
        if (verifyEmailField === binding.emailView.pubNewEmailField) {
            return verifyEmailField.text.toString() == binding.emailView.pubConfirmEmailField.text.toString()
        } else if (verifyEmailField === binding.emailView.pubConfirmEmailField) {
            return verifyEmailField.text.toString() == binding.emailView.pubNewEmailField.text.toString()
        }
        return false
    }

    private fun updateEmail(newEmail: String, newEmailTv: TextView) {
        val currentUser = currentUser
        val oldEmail = currentUser?.email
        // A null current email is compared as an empty string; an unchanged email closes the
        // screen without a request.
        if (newEmail == oldEmail ?: "") {
            finish()
        } else {
            // When offline, nothing is sent and the field stays enabled.
            if (NetworkUtilities.isOnlineOrToast()) {
                showLoading()
                UIUtilities.enableOrDisableViews(false, newEmailTv)

                mUpdateEmailViewModel.updateEmail(newEmail) {
                    // The view model's callback is moved onto the main thread because the handler
                    // updates views and dialogs.
                    runOnUiThread { this.handleChangeEmailResponse(it) }
                }
            }
        }
    }

    private fun handleChangeEmailResponse(response: UpdateEmailResponse) {
        hideLoading()
        // A null status fails both status checks and falls through to the generic error alert.
        if (response.status != null && response.status == 200){
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            // Only the combination of 400 and this exact error code gets the specific alert; other
            // 400s show the generic error.
            if (response.status != null && response.status == 400 && response.errorCode.equals("account-already-exists")) {
                showEmailIsAlreadyInUseAlert()
            } else {
                showApiErrorAlert(this, false)
            }
        }
        // This runs on every response, including after finish(), and re-enables the confirmation
        // layout so the user can correct and retry.
        binding.emailView.confirmEmailTextInputLayout.isEnabled = true
    }

    private fun showEmailIsAlreadyInUseAlert() {
        val builder = AlertUtilities.newDialogBuilder(this, R.string.oops, R.string.this_email_is_already_in_use)
        builder.setPositiveButton(R.string.ok) {
                dialog: DialogInterface, _: Int ->
            dialog.dismiss()
        }
        builder.create().show()
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v is EditText) {
            (v as EditText).performClick()
        }
        // Returning false leaves the event unconsumed, so focus and cursor handling proceed
        // normally.
        return false
    }

    companion object {
        const val TRACKING_NAME = "account-email"
    }
}
