package com.cyrorio.liketoknowit.onboarding

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.onboarding.delegates.OnboardingFragmentDelegate
import com.cyrorio.liketoknowit.onboarding.delegates.OnboardingShowNextFragmentDelegate
import com.cyrorio.liketoknowit.utilities.CustomTextWatcher

/**
 * Age onboarding step: accepts an age from 13 to 100, or an empty field as a skip, and passes the
 * result (null when skipped) to the next-fragment delegate.
 */
class OnboardingGetAgeFragment : BaseFragment(), OnboardingFragmentDelegate {
    override fun notifyApiCallComplete() {}

    override val trackingName = "page-onboarding-get-age"
    override val layoutResourceId = R.layout.onboarding_get_age_layout

    private lateinit var onboardingShowNextFragmentDelegate: OnboardingShowNextFragmentDelegate
    private var skip = false
    private var age: Int? = null

    companion object {
        private var instance: OnboardingFragmentDelegate? = null

        /**
         * Returns one shared instance until onDestroy clears it, so repeated calls while it lives
         * give the same fragment.
         */
        fun newInstance(): OnboardingFragmentDelegate {
            if (instance == null) instance = OnboardingGetAgeFragment()
            return instance!!
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset on every view creation because the reused instance keeps state from an earlier
        // visit.
        age = null
        skip = false
        setListeners()
        // Focus first so the soft keyboard shown next has a field to type into.
        view?.findViewById<EditText>(R.id.age_input)?.requestFocus()

        (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.showSoftInput(view?.findViewById(R.id.age_input), 1)

        ViewTracking.setCurrentView(trackingName)
    }

    private fun setListeners() {
        view?.findViewById<TextView>(R.id.skip_button)?.setOnClickListener {
            goSkipOrNext()
        }

        view?.findViewById<EditText>(R.id.age_input)?.addTextChangedListener(TextWatcher())
        // Enter submits the typed value without re-reading skip, so it uses whatever skip was last
        // set to; returning true consumes only Enter.
        view?.findViewById<EditText>(R.id.age_input)?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                processNext()
            }
            keyCode == KeyEvent.KEYCODE_ENTER
        }

        // Clearing hides the clear button and label directly, mirroring what afterTextChanged does
        // for empty text.
        view!!.findViewById<ImageView>(R.id.clear_button).setOnClickListener {
            view!!.findViewById<EditText>(R.id.age_input).setText("")
            view!!.findViewById<View>(R.id.clear_button).visibility = View.GONE
            view!!.findViewById<View>(R.id.your_age).visibility = View.GONE
        }
    }

    private fun goSkipOrNext() {
        // An empty field means skip; any text means try to parse it as an age.
        skip = view!!.findViewById<EditText>(R.id.age_input).text.isNullOrEmpty()
        processNext()
    }

    private fun processNext() {
        // Hide any earlier error before validating so a valid retry leaves no stale error showing.
        view?.findViewById<TextView>(R.id.error)?.visibility = View.INVISIBLE
        view?.findViewById<EditText>(R.id.age_input)?.background = null
        if (!skip) {
            // Non-numeric or overflowing input becomes null, which falls outside 13..100 and shows
            // the error, e.g. "abc" or "99999999999".
            var newAge: Int? = try { view?.findViewById<EditText>(R.id.age_input)?.text.toString().toInt() } catch (e: NumberFormatException) { null }
            newAge.let {
                // Both ends inclusive: 13 and 100 pass, 12 and 101 show the error.
                if (newAge in 13..100) {
                    age = newAge
                    leave()
                } else {
                    showError() }
            }
        } else {
            // A skip always sends null, even if an earlier attempt stored an age.
            age = null
            leave()
        }
    }

    private fun showError() {
        view?.findViewById<TextView>(R.id.error)?.visibility = View.VISIBLE
        view?.findViewById<EditText>(R.id.age_input)?.setBackgroundResource(R.drawable.rounded_edittext)
    }

    private fun leave() {
        onboardingShowNextFragmentDelegate.showNextFragment(age)
    }

    /**
     * The button reads "next" while the field has text and "skip" when it is empty.
     */
    private fun changeTextForNextOrSkipButton(hasText: Boolean) {
        when(hasText) {
            true -> view!!.findViewById<TextView>(R.id.skip_button).text = resources.getString(R.string.pub_next)
            else -> view!!.findViewById<TextView>(R.id.skip_button).text = resources.getString(R.string.skip)
        }
    }

    /**
     * Must be called before any leave(); the lateinit delegate throws if it is unset.
     */
    override fun setDelegates(delegate: OnboardingShowNextFragmentDelegate) {
        onboardingShowNextFragmentDelegate = delegate
    }

    override fun onDestroy() {
        super.onDestroy()
        // Let the next newInstance build a fresh fragment rather than hand back a destroyed one.
        instance = null
    }

    // inner classes
    private inner class TextWatcher : CustomTextWatcher(), View.OnKeyListener {
        override fun afterTextChanged(p0: Editable?) {
            val inputText = p0.toString()
            // Clear button and age label show together only while there is text.
            view!!.findViewById<View>(R.id.clear_button).visibility = if (inputText.length > 0) { View.VISIBLE } else { View.GONE }
            view!!.findViewById<View>(R.id.your_age).visibility = if ( inputText.length > 0) { View.VISIBLE } else { View.GONE }
        }

        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                goSkipOrNext()
            }
            return keyCode == KeyEvent.KEYCODE_ENTER
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            // Reads the field itself rather than the callback arguments to decide the button
            // label.
            changeTextForNextOrSkipButton(view?.findViewById<EditText>(R.id.age_input)?.text?.isNotEmpty() == true)
        }
    }
}
