/*
 * Same flow as the name step, but for the price. Taps on the retailer page, reported through
 * LinkNinjaDelegate.startTraining, set picked and show its raw text. Enter Manually stacks
 * LinkNinjaEnterPriceFragment over a stopped training, and dialogDismissed closes both screens or
 * restarts training. What differs is Save, which needs a currency and passes the tapped text
 * through the view model's cleanPrice before handing it to updatePrice.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.commit

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.databinding.PubFragmentLinkNinjaTrainPriceBinding
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.linkninja.delegates.LinkNinjaDelegate
import com.cyrorio.liketoknowit.publisher_flow.linkninja.delegates.LinkNinjaProductViewBottomSheetDelegate
import com.cyrorio.liketoknowit.publisher_flow.linkninja.delegates.TrainingTarget
import com.cyrorio.liketoknowit.publisher_flow.linkninja.model.Data

import org.koin.android.ext.android.inject

/**
 * Training the product's price: the creator taps the price on the retailer's page (or types it,
 * [LinkNinjaEnterPriceFragment]); Save keeps it (as a plain amount) and its selector for the
 * retailer's rule.
 */
class LinkNinjaTrainPriceFragment : Fragment(), DialogDismissedDelegate {

    companion object {
        fun newInstance(
            lnProductBottomSheetDelegate: LinkNinjaProductViewBottomSheetDelegate,
            linkNinjaDelegate: LinkNinjaDelegate
        ) = LinkNinjaTrainPriceFragment().apply {
            this.lnProductBottomSheetDelegate = lnProductBottomSheetDelegate
            this.linkNinjaDelegate = linkNinjaDelegate
        }
    }

    var lnProductBottomSheetDelegate: LinkNinjaProductViewBottomSheetDelegate? = null
    private var linkNinjaDelegate: LinkNinjaDelegate? = null
    private val linkNinjaViewModel: LinkNinjaViewModel by inject()
    private lateinit var binding: PubFragmentLinkNinjaTrainPriceBinding
    private var picked: Data? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PubFragmentLinkNinjaTrainPriceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows the current price text until a tap replaces it.
        binding.productPrice.text = linkNinjaViewModel.productDataForReferences.price
        binding.saveButton.isEnabled = false
        startTraining()
        binding.saveButton.setOnClickListener {
            picked?.let {
                // A product with a blank currency falls back to the code of the first entry in
                // LinkNinjaFragment.currencies.
                val currency = linkNinjaViewModel.productDataForReferences.currency.ifBlank {
                    LinkNinjaFragment.currencies.first().code
                }
                // copy replaces only the value, so the tapped element's selector goes to
                // updatePrice unchanged along with the cleaned amount.
                linkNinjaViewModel.updatePrice(currency, it.copy(value = linkNinjaViewModel.cleanPrice(it.value)))
            }
            close()
        }
        binding.backButton.setOnClickListener { close() }
        binding.enterManually.setOnClickListener {
            // Training stops so page taps cannot replace picked while the typed price is being
            // entered.
            linkNinjaDelegate?.stopTraining()
            val tag = getString(R.string.link_ninja_fragment_tag)
            parentFragmentManager.commit {
                // Added over this fragment rather than replacing it, so returning through
                // dialogDismissed finds this fragment and its views still in place.
                add(R.id.bottom_fragment_container, LinkNinjaEnterPriceFragment.newInstance(this@LinkNinjaTrainPriceFragment), tag)
                addToBackStack(tag)
            }
        }
    }

    private fun startTraining() {
        linkNinjaDelegate?.startTraining(TrainingTarget.PRICE) { data ->
            picked = data
            binding.productPrice.text = data.value
            binding.saveButton.isEnabled = true
        }
    }

    /** Back to the product sheet, which stops the training. */
    private fun close() {
        lnProductBottomSheetDelegate?.handleBack()
        parentFragmentManager.popBackStack()
    }

    /** The typed price was saved ([finishActivity]) or dropped; null: the host already removed it. */
    override fun dialogDismissed(fragment: Fragment?, finishActivity: Boolean) {
        // Removes the typing screen. When the price was saved, close pops again and leaves this
        // screen as well; when it was dropped, training restarts.
        if (fragment != null) parentFragmentManager.popBackStack()
        if (finishActivity) close() else startTraining()
    }
}
