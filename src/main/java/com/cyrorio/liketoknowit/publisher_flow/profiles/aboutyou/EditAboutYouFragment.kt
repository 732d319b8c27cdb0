/*
 * Shows an editable bio field, capped at 150 characters, and reports the saved text to a
 * DirtyDataDelegate. newInstance puts the starting text in the arguments, and setListeners loads
 * it into the field. onViewStateRestored then records that text as the baseline. The text watcher
 * compares each edit with the baseline and posts a dirty flag to LiveData, which recolours the
 * Save action. Save acts only while the text is dirty. The Cancel button and the system back
 * button both go through cancelUpdate, which asks before discarding dirty text.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.aboutyou

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.databinding.PubFragmentEditAboutYouLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.profiles.delegates.DirtyDataDelegate

class EditAboutYouFragment : BaseFragment() {

    override val layoutResourceId: Int = 0
    override val trackingName: String = "/page/publish/edit-profile/bio"
    /**
     * Must be set through setDelegates before Save is tapped with dirty text, or the lateinit
     * access throws.
     */
    private lateinit var mDirtyDataDelegate: DirtyDataDelegate
    /**
     * Holds null until the first text change, and the checks of the form == true treat null as not
     * dirty.
     */
    private val mIsDataDirty = MutableLiveData<Boolean>()
    private lateinit var binding: PubFragmentEditAboutYouLayoutBinding
    /**
     * Baseline for the dirty check, captured by showData.
     */
    private var mAboutYou: String = ""

    fun setDelegates(dirtyDataDelegate: DirtyDataDelegate) {
        mDirtyDataDelegate = dirtyDataDelegate
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ViewTracking.setCurrentView(trackingName)
        Eventing.trackNavigation(
                this.javaClass,
                "pushed-to",
                properties = mapOf()
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Passing this as the lifecycle owner limits the callback to this fragment's lifecycle,
        // and while it is active it replaces the default back behaviour.
        requireActivity().onBackPressedDispatcher.addCallback(this, object :
                OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                cancelUpdate()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PubFragmentEditAboutYouLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        FS.addClass(view, "EditAboutYouScreen")
        FS.unmask(view)

        initToolbar()
        setListeners()
        setObservers()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        showData()
    }

    private fun showData() {
        // The header is hidden only when the field is empty; otherwise it keeps the alpha set in
        // the layout.
        if (binding.aboutYouText.text.isNullOrEmpty())
            binding.aboutYouTextHeader.alpha = 0f
        // Runs after onViewCreated, so the baseline already includes the argument text and any
        // restored field state.
        mAboutYou = binding.aboutYouText.text.toString()
    }

    private fun setListeners() {
        binding.leftText.setOnClickListener {
            cancelUpdate()
        }

        binding.rightText.setOnClickListener {
            if (mIsDataDirty.value == true) {
                // trimEnd drops only trailing whitespace, so "hello  " is saved as "hello" while
                // leading spaces are kept.
                mDirtyDataDelegate.setAboutYouText(binding.aboutYouText.text.toString().trimEnd())
                leave()
            }
        }

        // A missing or null argument becomes an empty field.
        binding.aboutYouText.setText(SpannableStringBuilder(arguments?.getString(ABOUT_YOU_KEY, "").orEmpty()))

        // Puts the cursor after the last character.
        binding.aboutYouText.setSelection(binding.aboutYouText.text.length)
        binding.aboutYouText.requestFocus()

        // show keyboard
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(binding.aboutYouText, InputMethodManager.SHOW_IMPLICIT)

        // The watcher is attached after the initial setText, so loading the argument does not fire
        // it or mark the text dirty.
        binding.aboutYouText.addTextChangedListener(editTextWatcher)
    }

    private fun setObservers() {
        // Each posted dirty value recolours the Save text while the view is active.
        mIsDataDirty.observe(viewOrLifeCycleOwner, ::setActionItemColor)
    }

    override fun cancelUpdate(status: Boolean) {
        if (mIsDataDirty.value == true) {
            showCancelDialog()
        } else {
            leave()
        }
    }

    private fun leave() {
        Backstack.onAppBack()
    }

    private fun showCancelDialog() {
        val context = context ?: return
        // The left action is a no-op, so choosing Cancel keeps the user on this screen with their
        // edits.
        YesNoMaybeDialog(
                context = context,
                runOnRight = this::leave,
                runOnLeft = {},
                message = getString(R.string.are_you_sure_you_want_to_discard_changes),
                rightButtonText = getString(R.string.discard),
                leftButtonText = getString(R.string.cancel))
    }

    override fun initToolbar() {
        binding.leftText.text = getString(R.string.cancel)
        binding.rightText.text = getString(R.string.save)
    }

    private fun setActionItemColor(isDirty: Boolean) {
        // Red marks unsaved changes and grey marks none.
        binding.rightText.setTextColor(getColor(if (isDirty) R.color.runway_system_red_500 else R.color.runway_base_grey_blue_50))
    }

    private fun getColor(@ColorRes id: Int): Int {
        context?.let {
            return ContextCompat.getColor(it, id)
        }
        // When the fragment has no context, the result is 0, which as an ARGB colour is fully
        // transparent.
        return 0
    }

    private val editTextWatcher : TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // The setText call runs the watcher again with exactly 150 characters, which passes
            // this check, so the truncation does not repeat. For example, pasting to 170
            // characters keeps the first 150 and moves the cursor to the end.
            if (s.length > MAX_CHARACTERS) {
                binding.aboutYouText.setText(SpannableStringBuilder(s.subSequence(0, MAX_CHARACTERS)))
                binding.aboutYouText.setSelection(binding.aboutYouText.text.length)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            binding.aboutYouTextHeader.animate().alpha((if (s.isEmpty()) 0f else 1f))
            // Dirtiness is measured against the baseline, not against the last edit, so typing and
            // then undoing back to the original text clears the flag. postValue delivers the value
            // asynchronously on the main thread.
            if (s.toString() != mAboutYou) {
                mIsDataDirty.postValue(true)
            } else {
                mIsDataDirty.postValue(false)
            }
            // onTextChanged runs before afterTextChanged, so a 170-character paste briefly shows
            // "170/150" until the truncation pass updates it to "150/150".
            if (s.isEmpty()) {
                binding.characterCount.text = ""
            } else
                binding.characterCount.text = "${s.length}/$MAX_CHARACTERS"
        }
    }

    companion object {
        const val ABOUT_YOU_KEY = "ABOUT_YOU_KEY"
        private const val MAX_CHARACTERS = 150

        /**
         * A null aboutYou is stored as null and read back as an empty field.
         */
        internal fun newInstance(aboutYou: String?): EditAboutYouFragment {
            val fragment = EditAboutYouFragment()
            val bundle = Bundle()
            bundle.putString(ABOUT_YOU_KEY, aboutYou)
            fragment.arguments = bundle
            return fragment
        }

    }
}
