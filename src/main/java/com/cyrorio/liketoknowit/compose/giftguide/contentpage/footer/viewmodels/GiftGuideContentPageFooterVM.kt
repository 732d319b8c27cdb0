/*
 * Holds a gift guide footer's state: a publisher, two observable Compose colors and an optional
 * click handler. Construction copies the profile's background image URL, if there is one, then
 * picks colors from it. Calling setFooterColors with forceInvalidUrl later forces the fallback
 * scheme.
 */
package com.cyrorio.liketoknowit.compose.giftguide.contentpage.footer.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher

import kotlin.text.isBlank

class GiftGuideContentPageFooterVM(
    var publisher: Publisher = Publisher(ProfileLegacy()),
    var textColor: MutableState<Color> = mutableStateOf(Color.White),
    var backgroundColor: MutableState<Color> = mutableStateOf(Color.White),
    var onClick: ((Publisher) -> Unit)? = null
) {
    var backgroundImageUrl: String = ""

    /**
     * Uses onClick when it is set, otherwise opens the publisher's profile shop.
     */
    val shopClick : (Publisher) -> Unit = {
        if (onClick != null) onClick?.invoke(it)
        else ScreenNavigation.showProfileShop(it)
    }

    init {
        publisher.profile.bgImageUrl?.let {
            backgroundImageUrl = it
        }
        // Runs after the URL copy because the color choice reads backgroundImageUrl.
        setFooterColors()
    }

    fun setFooterColors(forceInvalidUrl: Boolean = false) {
        if (forceInvalidUrl || backgroundImageUrl.isBlank()) {
            textColor.value = Color.Black
            backgroundColor.value = RunwayColors.creator.teal50
        } else {
            // Only the text color changes here; backgroundColor keeps its current value, which is
            // white by default.
            textColor.value = Color.White
        }
    }
}
