/*
 * Picks the row state for a short-news card: Daily Edit when the card qualifies and the flag is
 * on, brand when shouldUseBrandRow agrees, otherwise profile. The brand check needs a non-blank
 * logo and gives way only to contact-looking cards that carry profile metadata.
 */
package com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.viewmodels

import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.ActivityShortNewsCard
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.isDailyEditNotificationCard
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.activityscreenrowdailyedit.viewmodels.ActivityScreenRowDailyEditNotificationVM
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.activityscreenrowshortnewsbrand.viewmodels.ActivityScreenRowShortNewsBrandVM
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.activityscreenrowshortnewsprofile.viewmodels.ActivityScreenRowShortNewsProfileVM
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag

data class ActivityScreenRowShortNewsVM (
    val shortNewsCard: ActivityShortNewsCard,
) {
    /**
     * Returns Any, so callers must type-check the result against the three row state classes;
     * branches are tried in order, so Daily Edit beats brand.
     */
    fun configureShortNewsCard(): Any {
        return when {
            shortNewsCard.isDailyEditNotificationCard() && IsFeatureFlag.dailyEditEnabled() -> {
                ActivityScreenRowDailyEditNotificationVM(shortNewsCard)
            }
            shouldUseBrandRow(shortNewsCard) -> {
                ActivityScreenRowShortNewsBrandVM(shortNewsCard)
            }
            else -> {
                ActivityScreenRowShortNewsProfileVM(shortNewsCard)
            }
        }
    }

    companion object {
        /**
         * Matched as substrings of the lowercased card_style, so for example "contact_v2" or
         * "group-chat" count as contact styles.
         */
        private val CONTACT_CARD_STYLE_HINTS = setOf("contact", "chat", "latest_update", "latest-update")

        internal fun shouldUseBrandRow(card: ActivityShortNewsCard): Boolean {
            val hasBrandLogo = card.extras["brand_logo_url"].orEmpty().isNotBlank()
            // A missing or blank brand_logo_url always sends the card to the profile row.
            if (!hasBrandLogo) return false

            val titleLower = card.title.lowercase()
            // Cards that look like contact/chat cards and carry contact metadata use the profile row
            val cardStyleLower = (card.extras["card_style"] ?: "").lowercase()
            val looksLikeContactByStyle = CONTACT_CARD_STYLE_HINTS.any { cardStyleLower.contains(it) }
            val looksLikeContactByTitle =
                titleLower.contains("new chat message") || titleLower.contains("latest update")
            val hasContactMetadata =
                ActivityScreenRowShortNewsProfileVM.resolveProfileId(card.extras).isNotBlank() ||
                    ActivityScreenRowShortNewsProfileVM.resolveAvatarUrl(card.extras).isNotBlank() ||
                    ActivityScreenRowShortNewsProfileVM.resolveDisplayName(card.extras).isNotBlank()
            // Brand row unless the card both looks like a contact and has contact metadata; e.g. a
            // logo card titled "New chat message" with a display name goes to the profile row,
            // while the same card without profile fields stays a brand row.
            return !(looksLikeContactByStyle || looksLikeContactByTitle) || !hasContactMetadata
        }
    }
}
