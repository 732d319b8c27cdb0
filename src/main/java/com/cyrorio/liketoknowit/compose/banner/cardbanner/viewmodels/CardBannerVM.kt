package com.cyrorio.liketoknowit.compose.banner.cardbanner.viewmodels

import androidx.compose.ui.graphics.Color

/**
 * A banner card: an image ([url], or the drawable [resource] when the url is blank, -1 for none),
 * a [title] over it and one button; a tap on the card or the button runs [onClick]. Null colours
 * fall back to white title and button and the strong text colour on the button. [testTag] and
 * [testDescription] name the card's parts for tests and tracking.
 */
class CardBannerVM(
    val title: String,
    val buttonText: String,
    val url: String = "",
    val resource: Int = -1,
    val titleColor: Color? = null,
    val buttonColor: Color? = null,
    val buttonTextColor: Color? = null,
    val testTag: String = "",
    val testDescription: String = "",
    val onClick: (() -> Unit)? = null,
)
