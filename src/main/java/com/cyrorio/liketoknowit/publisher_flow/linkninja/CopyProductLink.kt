/*
 * Resolves the product link, turns it into a pasteable URL and places it on the clipboard as plain
 * text, confirming with a popup or reporting failure with a toast.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.publisher_flow.PublisherLinkCopyUtils

internal suspend fun LinkNinjaProductViewBottomSheet.copyProductLink() {
    try {
        val resolvedCopyLink = PublisherLinkCopyUtils.pasteableCopyUrl(resolvedProductLinkForCopyAsync())
        // A null pasteable URL means there is nothing to copy.
        if (resolvedCopyLink == null) {
            toastFactory.showMessage(getString(R.string.pub_unable_to_copy_link))
            return
        }
        try {
            val clipboard: ClipboardManager? =
                context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("simple text", resolvedCopyLink)
            clipboard?.setPrimaryClip(clip)
            showPopup(getString(R.string.pub_copied_link))
        } catch (ex: Exception) {
            toastFactory.showMessage(getString(R.string.pub_unable_to_copy_link))
        }
    } finally {
        // Runs on every exit, including the early return and any exception, so the copying flag
        // clears and the get-link button is enabled again.
        isCopyingLink = false
        binding?.apply {
            getLinkButton.isEnabled = true
        }
    }

}
