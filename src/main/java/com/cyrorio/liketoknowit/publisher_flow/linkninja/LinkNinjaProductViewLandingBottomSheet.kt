/*
 * Bottom sheet offered when the scanned page is a landing page rather than a product. Get Link
 * turns the page into a retailer product through the shared, injected LinkNinjaViewModel. It then
 * resolves the creator's copy link in a coroutine tied to the view's lifecycle and puts the link
 * on the clipboard. Edit Details opens LinkNinjaProductViewBottomSheet with the same two delegates
 * and closes this sheet. The openingDetails flag, set before that dismiss, is what onDismiss reads
 * to decide whether to report the end of the session to dialogDismissedDelegate.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.databinding.PubBottomSheetLinkninjaProductViewLandingLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.PublisherLinkCopyUtils
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.linkninja.delegates.LinkNinjaDelegate
import com.cyrorio.liketoknowit.utilities.ToastFactory

import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

import timber.log.Timber

/**
 * Shown when the page ninja'd is not a product's page (a landing page): the creator can copy a
 * link to the page itself, or edit the details to make it a product.
 */
class LinkNinjaProductViewLandingBottomSheet : BottomSheetDialogFragment() {

    companion object {
        /**
         * Also used as the label of the clipboard entry that copyLink writes.
         */
        const val TRACKING_NAME = "link-ninja-landing"

        /**
         * The delegates are set straight on the new instance rather than put into arguments, which
         * stays an empty Bundle.
         */
        fun newInstance(dialogDismissedDelegate: DialogDismissedDelegate, linkNinjaDelegate: LinkNinjaDelegate) =
            LinkNinjaProductViewLandingBottomSheet().apply {
                this.dialogDismissedDelegate = dialogDismissedDelegate
                this.linkNinjaDelegate = linkNinjaDelegate
                arguments = Bundle()
            }
    }

    var dialogDismissedDelegate: DialogDismissedDelegate? = null
    private var linkNinjaDelegate: LinkNinjaDelegate? = null
    private val linkNinjaViewModel: LinkNinjaViewModel by inject()
    private val toastFactory: ToastFactory by inject()
    private lateinit var binding: PubBottomSheetLinkninjaProductViewLandingLayoutBinding
    /**
     * Keeps copyLink from starting a second conversion while one is running; it is cleared when
     * that work finishes or fails.
     */
    private var isCopyingLink = false
    /**
     * Set only when Edit Details hands over to the product sheet, so onDismiss stays silent about
     * that one dismissal.
     */
    private var openingDetails = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PubBottomSheetLinkninjaProductViewLandingLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.retailerView.text = linkNinjaViewModel.product.retailerName
        binding.cancel.setOnClickListener { dismiss() }
        binding.editDetails.setOnClickListener {
            val ninja = linkNinjaDelegate
            val delegate = dialogDismissedDelegate
            // With either delegate missing, no product sheet opens and openingDetails stays false,
            // so the dismiss below reports the sheet closed just as Cancel would.
            if (ninja != null && delegate != null) {
                // Must be set before dismiss(), because dismissing runs onDismiss, which reads it.
                openingDetails = true
                LinkNinjaProductViewBottomSheet.newInstance(delegate, ninja)
                    .show(requireActivity().supportFragmentManager, getString(R.string.link_ninja_fragment_tag))
            }
            dismiss()
        }
        binding.getLinkButton.setOnClickListener { copyLink() }
    }

    /** Makes the page a retailer product and copies the creator's link to it (else the page's address). */
    private fun copyLink() {
        if (isCopyingLink) return
        isCopyingLink = true
        binding.getLinkButton.isEnabled = false
        // Both callbacks may arrive after the view is gone; each checks view first so the binding
        // and viewLifecycleOwner are not touched then.
        linkNinjaViewModel.linkNinjaProductToRetailProduct(
            runOnSuccess = { references ->
                if (view == null) return@linkNinjaProductToRetailProduct
                viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        // A blank id becomes null; otherwise it gets the n_ prefix, so an id of
                        // 123 is passed as n_123 together with the retail address.
                        val productId = references.retailerProductReference.retailerProductId
                            .takeIf { it.isNotBlank() }?.let { "n_$it" }
                        val link = PublisherLinkCopyUtils.pasteableCopyUrl(
                            PublisherLinkCopyUtils.resolvePublisherProductLinkForCopyAsync(linkNinjaViewModel.retailUrl, productId)
                        )
                        // A null from pasteableCopyUrl means no copyable link could be made, so
                        // only the error toast is shown and the clipboard is left as it was.
                        if (link == null) {
                            toastFactory.showMessage(getString(R.string.error))
                        } else {
                            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboard.setPrimaryClip(ClipData.newPlainText(TRACKING_NAME, link))
                            toastFactory.showMessage(getString(R.string.pub_copied_link))
                        }
                    } finally {
                        // In finally so the button comes back even if resolving the link throws or
                        // the coroutine is cancelled.
                        isCopyingLink = false
                        binding.getLinkButton.isEnabled = true
                    }
                }
            },
            runOnError = {
                Timber.e(it, "landing page link")
                if (view == null) return@linkNinjaProductToRetailProduct
                toastFactory.showMessage(getString(R.string.error))
                isCopyingLink = false
                binding.getLinkButton.isEnabled = true
            }
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Going on to the details keeps the ninja session; otherwise the page is done with.
        if (!openingDetails) dialogDismissedDelegate?.dialogDismissed(this, false)
        super.onDismiss(dialog)
    }
}
