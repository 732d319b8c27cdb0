/*
 * Edits the product name held by the injected LinkNinjaViewModel. The field starts with the view
 * model's current title, Save writes the trimmed text back through updateName, and every exit goes
 * through leave, which hides the keyboard and reports to the delegate with a saved flag.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.cyrorio.liketoknowit.databinding.PubFragmentLinkNinjaEnterNameBinding
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.utilities.UIUtilities

import org.koin.android.ext.android.inject

/**
 * The product's name typed by the creator. Save keeps it and tells [dialogDismissedDelegate] to
 * close the training as well; back or cancel drops it.
 */
class LinkNinjaEnterNameFragment : Fragment() {

    companion object {
        /**
         * The delegate is kept only in this property, not in the arguments, so an instance created
         * any other way has a null delegate and leave reports to nobody.
         */
        fun newInstance(dialogDismissedDelegate: DialogDismissedDelegate) =
            LinkNinjaEnterNameFragment().apply { this.dialogDismissedDelegate = dialogDismissedDelegate }
    }

    var dialogDismissedDelegate: DialogDismissedDelegate? = null
    /**
     * Injected through Koin; it holds the product data that this screen reads and updates.
     */
    private val linkNinjaViewModel: LinkNinjaViewModel by inject()
    /**
     * Set in onCreateView; it must be set before onViewCreated or leave runs.
     */
    private lateinit var binding: PubFragmentLinkNinjaEnterNameBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PubFragmentLinkNinjaEnterNameBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.productName.setText(linkNinjaViewModel.productDataForReferences.title)
        binding.saveButton.setOnClickListener {
            // Trims the typed text; null text becomes empty.
            val name = binding.productName.text?.toString()?.trim().orEmpty()
            // A blank or whitespace-only name does nothing: the screen stays open and the view
            // model is untouched.
            if (name.isNotEmpty()) {
                linkNinjaViewModel.updateName(name)
                leave(saved = true)
            }
        }
        // Back and cancel both leave without saving; the typed text is discarded.
        binding.backButton.setOnClickListener { leave(saved = false) }
        binding.cancelButton.setOnClickListener { leave(saved = false) }
    }

    private fun leave(saved: Boolean) {
        UIUtilities.hideSoftInputForView(binding.productName)
        // LinkNinjaFragment reads this flag as finishActivity: true also presses back there, and
        // false only stops training.
        dialogDismissedDelegate?.dialogDismissed(this, saved)
    }
}
