/*
 * Gives banner UI code one set of fields whatever the source. A live card picks title, description
 * and image by its card subtype and reads style, button text and color from its extras, while a
 * snapshot hands back its stored values as they are. Only the live variant passes logClick on, to
 * the card.
 */
package com.cyrorio.liketoknowit.compose.following

import com.braze.models.cards.CaptionedImageCard
import com.braze.models.cards.Card
import com.braze.models.cards.ImageOnlyCard
import com.braze.models.cards.ShortNewsCard
import com.braze.models.cards.TextAnnouncementCard
import models.SalesBannerSnapshot

/**
 * UI model for the sales banner, backed either by a live Braze card or by a stored snapshot.
 * Blank text fields of a live card are exposed as null.
 */
sealed interface SalesBannerUiModel {
    val id: String
    val title: String?
    val description: String?
    val imageUrl: String?
    val url: String?
    val style: String?
    val buttonText: String?
    val cardColor: String?
    val extras: Map<String, String?>

    fun logClick()

    /**
     * All properties are getters, so each read goes back to the wrapped card instead of values
     * taken at creation.
     */
    data class FromLiveCard(val card: Card) : SalesBannerUiModel {
        override val id: String get() = card.id
        // Subtypes without a title, such as ImageOnlyCard, give null, and so does a title of only
        // spaces.
        override val title: String? get() = when (card) {
            is ShortNewsCard -> card.title
            is CaptionedImageCard -> card.title
            is TextAnnouncementCard -> card.title
            else -> null
        }.takeIf { it?.isNotBlank() == true }
        override val description: String? get() = when (card) {
            is ShortNewsCard -> card.description
            is CaptionedImageCard -> card.description
            is TextAnnouncementCard -> card.description
            else -> null
        }.takeIf { it?.isNotBlank() == true }
        // TextAnnouncementCard is not matched here, so its imageUrl is always null.
        override val imageUrl: String? get() = when (card) {
            is ShortNewsCard -> card.imageUrl
            is CaptionedImageCard -> card.imageUrl
            is ImageOnlyCard -> card.imageUrl
            else -> null
        }.takeIf { it?.isNotBlank() == true }
        override val url: String? get() = card.url.takeIf { it?.isNotBlank() == true }
        // Extras values are returned as stored, with no blank check, and a missing key gives null.
        override val style: String? get() = card.extras["style"]
        override val buttonText: String? get() = card.extras["button_text"]
        override val cardColor: String? get() = card.extras["card_color"]
        override val extras: Map<String, String?> get() = card.extras
        override fun logClick() {
            card.logClick()
        }
    }

    data class FromSnapshot(val snapshot: SalesBannerSnapshot) : SalesBannerUiModel {
        override val id: String get() = snapshot.id
        override val title: String? get() = snapshot.title
        override val description: String? get() = snapshot.description
        override val imageUrl: String? get() = snapshot.imageUrl
        override val url: String? get() = snapshot.url
        override val style: String? get() = snapshot.style
        override val buttonText: String? get() = snapshot.buttonText
        override val cardColor: String? get() = snapshot.cardColor
        override val extras: Map<String, String?> get() = snapshot.extras
        /**
         * Clicks on a snapshot banner log nothing.
         */
        override fun logClick() {}
    }
}
