package com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Settings of the "HORIZONTAL_NAME_WITH_FOLLOW" follow button: the creator's name with a round
 * follow button of [buttonDiameter] beside it; a blank [buttonText] shows the default follow text.
 */
class HorizontalNameWithFollowButtonVM(
    var buttonDiameter: Dp = 24.dp,
    var buttonText: String = "",
)
