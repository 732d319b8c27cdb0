/*
 * Decodes a short link lookup into its hash and target url.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response of GET short_links/{hash}: the link the hash stands for.
 */
@Serializable
data class ShortLinkResponse(
    @SerialName("short_link") val shortLink: ShortLink = ShortLink(),
) {
    /**
     * Each field has a default, so missing keys decode to empty strings instead of failing.
     */
    @Serializable
    data class ShortLink(
        val hash: String = "",
        val url: String = "",
    )
}
