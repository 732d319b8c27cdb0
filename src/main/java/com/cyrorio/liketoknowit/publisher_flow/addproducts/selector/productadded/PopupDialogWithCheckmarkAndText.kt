/*
 * Shows an alert dialog built from a product-added layout with optional text, and can close itself
 * after a set time. The timed show adds the fragment, then a coroutine in the caller's scope
 * dismisses it.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.productadded

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.databinding.PubCustomDialogProductAddedLayoutBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PopupDialogWithCheckmarkAndText(val msg: String? = null) : DialogFragment() {

    private lateinit var binding: PubCustomDialogProductAddedLayoutBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let { activity ->
            binding = PubCustomDialogProductAddedLayoutBinding.inflate(layoutInflater)
            // Without a message, the layout's own text stays as inflated.
            if (msg != null) {
                binding.customDialogText.text = msg
            }
            val builder = AlertDialog.Builder(activity)
            // Applying the style with force set overrides matching attributes already in the
            // builder's theme.
            builder.context.theme.applyStyle(R.style.ProductAddedDialog, true)
            builder.setView(binding.root)
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    fun show(millisToShow: Long, manager: FragmentManager, msg: String, scope: CoroutineScope) {
        // The msg argument is used as the fragment tag here; the shown text comes from the
        // constructor's msg.
        this.show(manager, msg)
        scope.launch {
            delay(millisToShow)
            // Allowing state loss lets it close even after the host saved its state; if the scope
            // is cancelled first, the dialog stays open.
            this@PopupDialogWithCheckmarkAndText.dismissAllowingStateLoss()
        }
    }
}
