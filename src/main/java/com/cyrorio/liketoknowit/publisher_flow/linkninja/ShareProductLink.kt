/*
 * Shares the product by resolving its link and handing a ShareTask a minimal LtkWithPublisher
 * built from that link, the sheet's image URL and the product title.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.utilities.ShareTask

internal suspend fun LinkNinjaProductViewBottomSheet.shareProductLink() {
    val productLink = resolvedProductLinkForCopyAsync()
    // Null, empty or whitespace links stop here, before the spinner starts.
    if (productLink.isNullOrBlank()) {
        toastFactory.showMessage(getString(R.string.unable_to_share_this_product))
        return
    }
    showLoadingSpinner()
    ShareTask(LtkWithPublisher().apply {
        ltk = Ltk().apply {
            shareUrl = productLink
            heroImage = imageUrl
            hash = linkNinjaViewModel.product.title
        }
    })
}
