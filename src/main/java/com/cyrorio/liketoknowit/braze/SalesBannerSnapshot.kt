/*
 * Converts a Braze content card into a persistable snapshot. Title, body and image come from the
 * card's concrete type, and fields a type lacks stay null. Blank strings become null, a few extras
 * are copied into named fields, and the whole extras map is kept as well.
 */
package com.cyrorio.liketoknowit.braze

import com.braze.models.cards.CaptionedImageCard
import com.braze.models.cards.Card
import com.braze.models.cards.ImageOnlyCard
import com.braze.models.cards.ShortNewsCard
import com.braze.models.cards.TextAnnouncementCard

import models.SalesBannerSnapshot

/** Maps a Braze SDK [Card] to a [SalesBannerSnapshot]. */
fun Card.toSalesBannerSnapshot(nowMs: Long = System.currentTimeMillis()): SalesBannerSnapshot {
    // Example: an ImageOnlyCard gives (null, null, imageUrl), a TextAnnouncementCard has no image,
    // and an unrecognized card type gives all nulls.
    val (cardTitle, cardBody, imageUrl) = when (this) {
        is ShortNewsCard -> Triple(
            title, description, imageUrl,
        )
        is CaptionedImageCard -> Triple(
            title, description, imageUrl,
        )
        is ImageOnlyCard -> Triple(
            null, null, imageUrl,
        )
        is TextAnnouncementCard -> Triple(
            title, description, null,
        )
        else -> Triple(null, null, null)
    }
    // feedType falls back to sales_banner when the extra is missing, so such a snapshot passes the
    // feed-type filter on load. persistedAtMs takes nowMs, which callers can pass to get a fixed
    // timestamp.
    return SalesBannerSnapshot(
        id = id,
        type = this::class.simpleName ?: "",
        title = cardTitle?.takeIf { it.isNotBlank() },
        description = cardBody?.takeIf { it.isNotBlank() },
        imageUrl = imageUrl?.takeIf { it.isNotBlank() },
        url = url?.takeIf { it.isNotBlank() },
        style = extras["style"],
        buttonText = extras["button_text"],
        cardColor = extras["card_color"],
        feedType = extras["feed_type"] ?: "sales_banner",
        createdAtMs = created,
        expiresAtMs = expiresAt,
        persistedAtMs = nowMs,
        extras = extras.toMap(),
    )
}
