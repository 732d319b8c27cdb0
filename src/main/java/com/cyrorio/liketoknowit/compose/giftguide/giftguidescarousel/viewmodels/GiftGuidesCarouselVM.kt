/*
 * Holds the gift guides, their per-guide product lists and display options for a carousel. It also
 * supplies two click handlers, each of which forwards to a callback from the caller when one is
 * given and otherwise opens a screen through ScreenNavigation. The init block can fill in
 * publisher, which decides what titleClick opens.
 */
package com.cyrorio.liketoknowit.compose.giftguide.giftguidescarousel.viewmodels

import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import models.GiftGuide
import models.GiftGuideCategory

class GiftGuidesCarouselVM(
     var giftGuides: List<GiftGuide> = emptyList(),
     var giftGuidesProducts: List<List<LtkWithProduct>> = listOf(emptyList()),
     var owner: LifecycleOwner?,
     var titleText: String = "",
     val onClick: ((giftGuide: GiftGuide, productList: List<LtkWithProduct>) -> Unit)? = null,
     val onTitleClick: (() -> Unit)? = null,
     var maxGiftGuideCount: Int = 8,
     var publisher: Publisher? = null,
     var category: GiftGuideCategory? = null,
     val showByCreator: Boolean = false,
     val showViewAll: Boolean = false
) {

    /**
     * The caller's onClick takes precedence. Without it, the guide's content page opens with the
     * account, collection and profile ids turned into strings.
     */
    val giftGuideClick: (giftGuide: GiftGuide, productList: List<LtkWithProduct>) -> Unit =
        { giftGuide, products ->
            if(onClick != null) {
                onClick.invoke(giftGuide, products)
            } else {
                ScreenNavigation.showGiftGuideContentPage(
                    owner = owner,
                    rsAccountId = giftGuide.profile.rsAccountId.toString(),
                    collectionId = giftGuide.collectionId.toString(),
                    profileId = giftGuide.profileId.toString()
                )
            }
        }

    val titleClick: () -> Unit = {
        if(onTitleClick != null) {
            onTitleClick.invoke()
        }
        else {
            // The two checks are independent, so when both publisher and category are set, the
            // profile gift guides page and then the browse-all page are both requested.
            if(publisher != null) {
                val profile = publisher?.profile
                ScreenNavigation.showProfileGiftGuides(
                    owner,
                    profile?.accountId.toString(),
                    profile?.id.toString(),
                    false,)
            }
            if (category != null) {
                ScreenNavigation.showGiftGuideBrowseAllPage(
                    category?.key.toString(),
                    "recipient",
                    owner)
            }
        }
    }

    /**
     * The handlers above read publisher and category only when clicked, so they see the value set
     * here even though they were built before init.
     */
    init {
        // Example: with no publisher or category and three guides, publisher comes from the first
        // guide's profile. With an empty list it stays null, and titleClick does nothing unless
        // onTitleClick was given.
        if (publisher == null && category == null && giftGuides.isNotEmpty()) {
            publisher = Publisher(ProfileLegacy.fromNewProfile(giftGuides[0].profile))
        }
    }
}
