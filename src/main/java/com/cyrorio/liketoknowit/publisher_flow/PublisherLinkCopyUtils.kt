/*
 * Stateless helpers that normalize a product id for the short link API, choose between the short
 * link and a fallback URL, and make the chosen link pasteable by adding a scheme.
 */
package com.cyrorio.liketoknowit.publisher_flow

import common.extensions.KotlinExtensions.strippedLegacyId

/**
 * Builds the product links a creator copies or shares: the creator's own short link for the
 * product when one can be made, else the product's address.
 */
object PublisherLinkCopyUtils {

    /** The product id the short link API takes (without the legacy ":" suffix), or null if blank. */
    fun normalizeProductIdForShortLinkApi(productId: String?): String? =
        productId?.trim()?.strippedLegacyId?.takeIf { it.isNotBlank() }

    /**
     * The creator's short link for [productIdForResolve], else [urlCandidate]; null when there is
     * neither.
     */
    suspend fun resolvePublisherProductLinkForCopyAsync(
        urlCandidate: String?,
        productIdForResolve: String?
    ): String? =
        PublisherProductShortLinkFetcher.createShortLink(productIdForResolve)
            ?: urlCandidate?.trim()?.takeIf { it.isNotEmpty() }

    /** The link as pasted elsewhere: trimmed and with a scheme; null when blank. */
    fun pasteableCopyUrl(url: String?): String? {
        // Null or blank input returns null before any scheme is added.
        val link = url?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return if (link.startsWith("http://", ignoreCase = true) || link.startsWith("https://", ignoreCase = true)) {
            link
        } else {
            "https://$link"
        }
    }
}
