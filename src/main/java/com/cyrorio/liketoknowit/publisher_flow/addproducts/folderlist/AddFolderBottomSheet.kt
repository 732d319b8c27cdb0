/*
 * Shows a bottom sheet with one name field for creating a folder; it is opened through newInstance
 * with the DialogDismissedDelegate to notify. onViewCreated focuses the field, raises the keyboard
 * and wires the text watcher, Enter key and save button. It then installs a layout listener that
 * stretches the sheet to full height and expands it. Saving hands the name to
 * AddProductsSelectorViewModel.addFolder and observes the result; only a successful response sets
 * wasSaved before dismissing, and onDismiss calls the delegate only in that case. The
 * LoadingDelegate callbacks are accepted but change nothing here.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.databinding.PubBottomSheetAddFolderLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.addproducts.delegates.LoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.viewmodels.AddProductsSelectorViewModel
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.video.VideoManager
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycle

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Bottom sheet that lets the user create a new folder
 */
class AddFolderBottomSheet(
    private val dialogDismissedDelegate: DialogDismissedDelegate
): BottomSheetDialogFragment(), LoadingDelegate, KoinComponent {
    companion object {
        const val TRACKING_NAME: String = "add-folder"

        /**
         * Creates the sheet with an empty arguments Bundle; the delegate travels only through the
         * constructor, not through the arguments.
         */
        fun newInstance(dialogDismissedDelegate: DialogDismissedDelegate): AddFolderBottomSheet {
            val dialog = AddFolderBottomSheet(dialogDismissedDelegate)
            val args = Bundle()
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * Assigned in onCreateView; every other method reads it, so none of them may run before the
     * view is inflated.
     */
    private lateinit var binding: PubBottomSheetAddFolderLayoutBinding

    // Throttles the expanded-height logic run by the global layout listener
    private var treeObserverNextCheckMs = 0L

    /**
     * Set only by leave; when true, onDismiss tells the delegate that a folder was created.
     */
    private var wasSaved = false

    // Modules
    private val toastFactory: ToastFactory by inject()
    private val videoManager: VideoManager by inject()

    // ViewModels
    private val addProductsSelectorViewModel: AddProductsSelectorViewModel
            = AddProductsSelectorViewModel()

    // Delegates
    private val lifeCycleDelegate = LifeCycle(this, null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PubBottomSheetAddFolderLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setViews()
        setListeners()

        // Runs on every layout pass of this view; the timestamp check lets the sizing run at most
        // once per 500 ms, so repeated passes don't keep resetting the sheet.
        view.viewTreeObserver.addOnGlobalLayoutListener {

            // Do not auto-expand this bottomsheet if we are backgrounded
            if (!videoManager.isBackgrounded && System.currentTimeMillis() >= treeObserverNextCheckMs) {
                treeObserverNextCheckMs = System.currentTimeMillis() + 500

                // design_bottom_sheet is the Material container inside BottomSheetDialog; if the
                // dialog or that view is missing, nothing is changed.
                val dialog = dialog as BottomSheetDialog?
                val bottomSheet =
                    dialog?.findViewById<View>(R.id.design_bottom_sheet)
                if (bottomSheet != null) {
                    val layoutParams = bottomSheet.layoutParams

                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

                    val behavior = BottomSheetBehavior.from(bottomSheet)
                    // From API 30 (R) the peek height is the current window's display cutout top
                    // inset; with no cutout, or on older versions, it is the full screen height in
                    // pixels.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val displayCutout = view
                            .context
                            .getSystemService(Context.WINDOW_SERVICE)
                            .let { it as WindowManager }
                            .currentWindowMetrics
                            .windowInsets
                            .displayCutout
                        behavior.peekHeight = displayCutout?.safeInsetTop ?: resources.displayMetrics.heightPixels
                    } else {
                        behavior.peekHeight = resources.displayMetrics.heightPixels
                    }

                    // Expanding after the height is set to MATCH_PARENT opens the sheet over the
                    // whole screen rather than at its peek height.
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }
    }

    /**
     * Hides the keyboard before the dialog goes away; a dismissal by swipe, back or cancel leaves
     * wasSaved false, so the delegate is called only after a successful save.
     */
    override fun onDismiss(dialog: DialogInterface) {
        UIUtilities.hideSoftInputForView(requireContext())

        super.onDismiss(dialog)

        if (wasSaved) {
            dialogDismissedDelegate.dialogDismissed(this)
        }
    }

    private fun setViews() {
        // Puts the cursor after any text already in the field (0 when the text is null) before
        // focusing it, so the keyboard opens ready for typing.
        binding.folderNameEdit.setSelection(binding.folderNameEdit.text?.length ?: 0)
        binding.folderNameEdit.requestFocus()
        (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(
                binding.folderNameEdit,
                InputMethodManager.SHOW_IMPLICIT
            )
    }

    private fun setListeners() {
        binding.folderNameEdit.addTextChangedListener(editTextWatcher)
        // Returns true for every Enter event, down and up, so the field never handles Enter
        // itself; only the up event acts, leaving without saving when the name is empty and saving
        // otherwise. Other keys return false and pass through.
        binding.folderNameEdit.setOnKeyListener { view, keyCode, event ->

            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> {
                    if (event.action != KeyEvent.ACTION_UP) {
                        // Only the key-up event acts on Enter.
                    } else if(binding.folderNameEdit.text.isNullOrEmpty()) {
                        leave()
                    } else {
                        saveFolder()
                    }
                    true
                }
                else -> false
            }

        }

        binding.saveFolder.setOnClickListener {
            saveFolder()
        }
    }

    /**
     * Sends the field's text as entered; the button reaches this even with an empty name. The
     * request runs in the lifecycleScope of lifeCycleDelegate.viewOrLifeCycleOwner, and the result
     * is observed with the same owner.
     */
    private fun saveFolder() {
        val data = addProductsSelectorViewModel.addFolder(
            binding.folderNameEdit.text.toString(),
            lifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope
        )

        // Success needs a non-null response that reports isSuccessful and carries data; anything
        // else shows the failure toast and leaves the sheet open for another try.
        data.observe(lifeCycleDelegate.viewOrLifeCycleOwner) { apiResponse ->
            if(apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {
                toastFactory.showMessage(getString(R.string.pub_folder_added))
                leave(true)
            } else {
                toastFactory.showMessage(getString(R.string.pub_unable_to_add_folder))
            }
        }
    }

    /**
     * Leaves this dialog
     */
    private fun leave(wasSaved: Boolean = false) {
        // Stored before dismiss, because dismiss leads to onDismiss, which reads this flag.
        this.wasSaved = wasSaved
        dismiss()
    }

    /**
     * Only recolors the save text; the button stays clickable whatever the name length.
     */
    private fun setSaveColor(isActive: Boolean) {
        binding.saveFolder.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if(isActive) R.color.runway_text_link_default else R.color.runway_text_color_text_disabled
            )
        )
    }

    private val editTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        // Reads the field itself rather than charSequence; a null or empty text gives the disabled
        // color. For example, typing one letter switches to the link color and deleting it
        // switches back.
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            val isActive = binding.folderNameEdit.text?.let {
                it.length > 0
            } ?: false

            setSaveColor(isActive)
        }
        override fun afterTextChanged(editable: Editable) {}
    }

    override fun hideLoadingSpinner() {
        // Do nothing
    }

    override fun onRefreshingStateChanged(isRefreshing: Boolean) {
        // Do nothing
    }

    override fun showLoadingSpinner() {
        // Do nothing
    }
}
