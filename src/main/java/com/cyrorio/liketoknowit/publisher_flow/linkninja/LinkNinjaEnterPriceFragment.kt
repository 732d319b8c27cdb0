/*
 * Edits the price and currency held by LinkNinjaViewModel. The spinner lists LinkNinjaFragment's
 * currency codes with the product's current currency preselected. Save cleans the typed text and
 * accepts it only if it parses as a number; leave then hides the keyboard and reports to the
 * delegate with a saved flag.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import androidx.fragment.app.Fragment

import com.cyrorio.liketoknowit.databinding.PubFragmentLinkNinjaEnterPriceBinding
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.utilities.UIUtilities

import org.koin.android.ext.android.inject

/**
 * The product's price typed by the creator, with its currency. Save keeps it and tells
 * [dialogDismissedDelegate] to close the training as well; back or cancel drops it.
 */
class LinkNinjaEnterPriceFragment : Fragment() {

    companion object {
        fun newInstance(dialogDismissedDelegate: DialogDismissedDelegate) =
            LinkNinjaEnterPriceFragment().apply { this.dialogDismissedDelegate = dialogDismissedDelegate }
    }

    var dialogDismissedDelegate: DialogDismissedDelegate? = null
    private val linkNinjaViewModel: LinkNinjaViewModel by inject()
    private lateinit var binding: PubFragmentLinkNinjaEnterPriceBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PubFragmentLinkNinjaEnterPriceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Codes in the list's order, so USD is index 0.
        val codes = LinkNinjaFragment.currencies.map { it.code }
        binding.currencySpinner.adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, codes)
        // getCurrencyInfo never returns null. For example, "chf " matches CHF at index 12 and that
        // entry is preselected, while "XYZ" comes back uppercased but is not in codes; indexOf is
        // then -1 and the spinner stays on USD.
        val current = LinkNinjaFragment.getCurrencyInfo(linkNinjaViewModel.productDataForReferences.currency).code
        codes.indexOf(current).takeIf { it >= 0 }?.let { binding.currencySpinner.setSelection(it) }
        // Prefills the stored price text as is, without cleaning.
        binding.productPrice.setText(linkNinjaViewModel.productDataForReferences.price)

        binding.saveButton.setOnClickListener {
            // Cleans the text through the view model before the numeric check; null text becomes
            // empty.
            val price = linkNinjaViewModel.cleanPrice(binding.productPrice.text?.toString().orEmpty())
            // Save does nothing unless the cleaned text parses as a Double; the cleaned string,
            // not the number, is stored.
            if (price.toDoubleOrNull() != null) {
                // Falls back to the first code, USD, when the selection is not a String.
                val currency = binding.currencySpinner.selectedItem as? String ?: codes.first()
                linkNinjaViewModel.updatePrice(currency, price)
                leave(saved = true)
            }
        }
        // Back and cancel drop the edit and report saved=false.
        binding.backButton.setOnClickListener { leave(saved = false) }
        binding.cancelButton.setOnClickListener { leave(saved = false) }
    }

    private fun leave(saved: Boolean) {
        UIUtilities.hideSoftInputForView(binding.productPrice)
        // LinkNinjaFragment treats true as a request to press back as well.
        dialogDismissedDelegate?.dialogDismissed(this, saved)
    }
}
