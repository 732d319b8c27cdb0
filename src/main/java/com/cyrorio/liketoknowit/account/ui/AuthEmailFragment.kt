/*
 * Shows an email entry step, rechecks the typed address on each change, and hands an acceptable
 * one to the delegate on Next or Enter. mEmailValid is the shared state: the first check and the
 * text watcher write it, and go() and setButtonColor() read it.
 */
package com.cyrorio.liketoknowit.account.ui

import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.UserCredentialsValidator
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.NavigationType
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.utilities.CustomTextWatcher
import timber.log.Timber

class AuthEmailFragment : BaseFragment(), AuthFragmentDelegate {

    override val layoutResourceId: Int = R.layout.auth_email_layout
    override val trackingName: String = "email"

    private lateinit var mAuthShowNextDelegate: AuthShowNextDelegate
    /**
     * Result of the latest validation; false until onViewCreated checks the field.
     */
    private var mEmailValid = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AmplitudeTrackingManager.trackNavigation(javaClass, NavigationType.PUSHED)
        ViewTracking.currentView = trackingName
        AmplitudeTrackingManager.onboardEmailValidate()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view?.findViewById<TextView>(R.id.next_button)!!.setOnClickListener { go() }
        view?.findViewById<ImageView>(R.id.clear_button)!!.setOnClickListener {
            val emailInput = view?.findViewById<EditText>(R.id.email_input)!!
            emailInput.setText("")
            val clearButton = view?.findViewById<ImageView>(R.id.clear_button)!!
            clearButton.visibility = View.GONE
        }

        // The check avoids touching an unset lateinit delegate; if one is set, its email prefills
        // the field.
        if (::mAuthShowNextDelegate.isInitialized) {
            view?.findViewById<EditText>(R.id.email_input)!!.setText(mAuthShowNextDelegate.getEmail())
        }
        // The watcher is attached only below, so the prefilled text is validated here by hand to
        // set the button state.
        mEmailValid = UserCredentialsValidator.isEmailAcceptable(view?.findViewById<EditText>(R.id.email_input)!!.text.toString())
        setButtonColor()
        view?.findViewById<EditText>(R.id.email_input)!!.addTextChangedListener(TextWatcher())
        // Every Enter event is consumed so the field does not handle it, but go() runs only on key
        // up, once per press.
        view?.findViewById<EditText>(R.id.email_input)!!.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event?.action == KeyEvent.ACTION_UP) {
                    go()
                }
                true
            } else {
                false
            }
        }
    }

    /**
     * Does nothing while the address is invalid, so Next and Enter are ignored until validation
     * passes.
     */
    private fun go() {
        if (mEmailValid)
            mAuthShowNextDelegate.setEmail(view?.findViewById<EditText>(R.id.email_input)!!.text.toString())
    }

    private inner class TextWatcher : CustomTextWatcher(), View.OnKeyListener {

        override fun afterTextChanged(editable: Editable?) {
            val s = editable.toString()
            // The clear button shows only while the field has text, e.g. it hides again after the
            // last character is deleted.
            view?.findViewById<View>(R.id.clear_button)!!.visibility = if (s.length > 0) View.VISIBLE else View.GONE
            // If validation throws, mEmailValid keeps its earlier value and finally still recolors
            // the button.
            try {
                mEmailValid = UserCredentialsValidator.isEmailAcceptable(s)
            } catch (e: Exception) {
                Timber.e(e, "Error attempting to validate email.")
            } finally {
                setButtonColor()
            }
        }

        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                go()
            }
            return keyCode == KeyEvent.KEYCODE_ENTER
        }
    }

    private fun setButtonColor() {
        // Red marks a valid address, light gray an invalid one.
        view?.findViewById<TextView>(R.id.next_button)!!.background = if (mEmailValid) context?.getDrawable(R.color.red) else context?.getDrawable(R.color.light_gray)
    }

    override fun setAuthDelegate(delegate: AuthShowNextDelegate) {
        mAuthShowNextDelegate = delegate
    }

    companion object {

        /**
         * Callers see only the delegate interface.
         */
        fun newInstance(): AuthFragmentDelegate {
            return AuthEmailFragment()
        }
    }

}
