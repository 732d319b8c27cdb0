/*
 * Shows a bottom-sheet dialog with a header, a description, an action button and a close button,
 * whose texts come from the fragment's arguments bundle. newInstance stores the two click
 * callbacks in the constructor and the texts in arguments, and onCreateView inflates a layout
 * whose root is a VideoConfirmationBottomSheetXmlView. onStart then copies the arguments into that
 * view's xmlViewState and wires its two button hooks, so the view reads both texts and callbacks
 * from that shared state object. Either button runs its callback first and then dismisses the
 * sheet.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.bottomsheets

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.databinding.BottomSheetFragmentVideoConfirmationBinding
import com.cyrorio.liketoknowit.publisher_flow.createpost.bottomsheets.xmlviews.VideoConfirmationBottomSheetXmlView

/**
 * Click callbacks are held as constructor fields rather than in arguments, so a fragment recreated
 * by the system gets the empty default lambdas instead, and closes itself.
 */
class VideoConfirmationBSFragment(
    val confirmButtonClick: (() -> Unit) = {},
    val closeButtonClick: (() -> Unit) = {}
) : BottomSheetDialogFragment() {

    // Set in onCreateView; onStart and syncUI read it, so they rely on the view having been
    // created first.
    private lateinit var binding: BottomSheetFragmentVideoConfirmationBinding

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet restored from saved state has lost its click callbacks, so its buttons would do
        // nothing; it is closed rather than shown.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        }
    }

    // Calls dismissAllowingStateLoss() before the superclass so dismissing by swipe or back follows
    // the same path as the buttons, and the dialog's dismissal while the activity is destroyed
    // (after its state is saved) does not throw.
    override fun onDismiss(dialog: DialogInterface) {
        dismissAllowingStateLoss()
        super.onDismiss(dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BottomSheetFragmentVideoConfirmationBinding.inflate(inflater, container, false)
        return binding.root
    }

    // Builds the dialog with the theme returned by getTheme, so the sheet uses
    // BottomSheetDialogTheme.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the state is rewritten from arguments and the hooks reassigned
        // each time the sheet becomes visible; binding.root must be a
        // VideoConfirmationBottomSheetXmlView or the casts throw.
        syncUI(this.requireArguments())
        (binding.root as VideoConfirmationBottomSheetXmlView).xmlViewState.onCloseButtonClicked = {
            closeButtonClick()
            dismiss()
        }
        (binding.root as VideoConfirmationBottomSheetXmlView).xmlViewState.onActionButtonClicked =
            {
                confirmButtonClick()
                dismiss()
            }
    }

    // Copies each text present in the bundle into the matching MutableState of the view's state,
    // and a missing key leaves that state at its current value. Header and action button are read
    // as Int resource ids, and the description either as an Int id or as a String.
    private fun syncUI(arguments: Bundle?) {
        if (arguments != null) {
            if (arguments.containsKey(ARG_KEY_HEADER)) {
                (binding.root as VideoConfirmationBottomSheetXmlView).xmlViewState.bottomSheetHeaderRecId.value =
                    arguments.getInt(ARG_KEY_HEADER)
            }
            if (arguments.containsKey(ARG_KEY_DESCRIPTION_RES_ID)) {
                (binding.root as VideoConfirmationBottomSheetXmlView).xmlViewState.bottomSheetHeaderDescriptionRecId.value =
                    arguments.getInt(ARG_KEY_DESCRIPTION_RES_ID)
            }
            if (arguments.containsKey(ARG_KEY_DESCRIPTION_STRING)) {
                (binding.root as VideoConfirmationBottomSheetXmlView).xmlViewState.bottomSheetHeaderDescriptionString.value =
                    arguments.getString(ARG_KEY_DESCRIPTION_STRING)
            }
            if (arguments.containsKey(ARG_KEY_ACTION_BUTTON)) {
                (binding.root as VideoConfirmationBottomSheetXmlView).xmlViewState.bottomSheetActionButtonTextRecId.value =
                    arguments.getInt(ARG_KEY_ACTION_BUTTON)
            }
        }
    }

    companion object {
        const val ARG_KEY_HEADER = "VideoConfirmationBSFragment_ARG_KEY_HEADER"
        const val ARG_KEY_DESCRIPTION_RES_ID = "VideoConfirmationBSFragment_ARG_KEY_DESCRIPTION_RES_ID"
        const val ARG_KEY_DESCRIPTION_STRING = "VideoConfirmationBSFragment_ARG_KEY_DESCRIPTION_STRING"
        const val ARG_KEY_ACTION_BUTTON = "VideoConfirmationBSFragment_ARG_KEY_ACTION_BUTTON"

        /**
         * All four keys are always written, so syncUI finds each of them. Example:
         * newInstance(headerTextRecId = h, actionButtonTextResId = a) stores h, -1, null and a,
         * and the two description states become -1 and null.
         */
        fun newInstance(
            headerTextRecId: Int,
            descriptionTextResId: Int = -1,
            descriptionTextString: String? = null,
            actionButtonTextResId: Int,
            onConfirmButtonClick: (() -> Unit) = {},
            onCloseButtonClick: (() -> Unit) = {}
        ): VideoConfirmationBSFragment {
            return VideoConfirmationBSFragment(
                confirmButtonClick = onConfirmButtonClick,
                closeButtonClick = onCloseButtonClick
            ).apply {
                arguments = bundleOf(
                    ARG_KEY_HEADER to headerTextRecId,
                    ARG_KEY_DESCRIPTION_RES_ID to descriptionTextResId,
                    ARG_KEY_DESCRIPTION_STRING to descriptionTextString,
                    ARG_KEY_ACTION_BUTTON to actionButtonTextResId
                )
            }
        }
    }
}
