/*
 * Each button dismisses this dialog and then calls the listener given by setDisagreeDelegate;
 * log-out and delete also close the consent dialog, while cancel leaves it open so the user can
 * answer again. Both references are plain fields, so with none set the buttons only dismiss.
 */
package com.cyrorio.liketoknowit.account.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.cyrorio.liketoknowit.databinding.DisagreeModalBinding

/**
 * Shown when the user disagrees with the policies: without them the app can't be used, so the
 * user logs out, asks for the account to be deleted, or goes back to the consent.
 */
class DisagreeConfirmationDialogFragment : DialogFragment() {

    interface DisagreeListener {
        fun onLogout()
        fun onDeleteAccount()
        fun onDisagreeCancel()
    }

    private var listener: DisagreeListener? = null
    private var agreementFragment: DialogFragment? = null

    /** [agreementFragment], the consent dialog, is closed when the user logs out or deletes. */
    fun setDisagreeDelegate(listener: DisagreeListener, agreementFragment: DialogFragment?) {
        this.listener = listener
        this.agreementFragment = agreementFragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DisagreeModalBinding.inflate(inflater, container, false)
        binding.logoutButton.setOnClickListener {
            // Closed first, since the user is leaving the consent flow altogether.
            closeAgreement()
            dismiss()
            listener?.onLogout()
        }
        binding.deleteAccountLink.setOnClickListener {
            closeAgreement()
            dismiss()
            listener?.onDeleteAccount()
        }
        binding.cancelButton.setOnClickListener {
            dismiss()
            listener?.onDisagreeCancel()
        }
        return binding.root
    }

    private fun closeAgreement() {
        // This dismissal tolerates a host that has already saved its state, as a click can arrive
        // then; clearing the field makes a second call do nothing.
        agreementFragment?.dismissAllowingStateLoss()
        agreementFragment = null
    }
}
