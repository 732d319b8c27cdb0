/*
 * Draws the favorites feed's full-width next button. The favorited count decides whether it is
 * enabled, and its disabled colours come from states held by the caller. A tap does nothing unless
 * NetworkUtilities.isOnlineOrToast() returns true. Otherwise the tap logs the next event and sets
 * the shared page index to OnboardActivity.LOADING_PAGE. Page changes happen by writing that
 * index, not through a callback.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.favoritesfeed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.FavoritedLtksVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.OnboardActivity
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.page.PageDataVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

/**
 * Bottom bar of the favorites feed: the "next" button, usable once at least
 * [MIN_FAVORITES] posts are favorited; it leads on to the creator matching (through its loading
 * page).
 */
@Composable
fun FavBottomComposable(
    state: FavoritedLtksVM,
    dataState: PageDataVM,
    pageState: MutableState<Int>,
    baseGreyBlueColor: MutableState<Color>,
    disabledTextColor: MutableState<Color>,
) {
    // With 3 favorited posts, enabled is false; at 4 or more it turns true. It is recomputed on
    // each composition.
    val enabled = state.ltksFavorited.size >= MIN_FAVORITES
    Button(
        onClick = {
            if (NetworkUtilities.isOnlineOrToast()) {
                // The event is logged only after the network check passes, so a tap while offline
                // leaves no event.
                Eventing.logEventAction("/onboarding/onboard-post-feed/next")
                // The button only writes the index; whatever reads pageState performs the switch.
                pageState.value = OnboardActivity.LOADING_PAGE
            }
        },
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            containerColor = RunwayColors.baseBlack,
            contentColor = RunwayColors.baseWhite,
            disabledContainerColor = baseGreyBlueColor.value,
            disabledContentColor = disabledTextColor.value,
        ),
        modifier = Modifier
            .UiTracking("btn_next")
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 16.dp),
        content = ComposableSingletonsFavBottomComposableKt.`lambda$608200945`,
    )
}

/** The favorites feed asks for at least four posts (R.string.select_a_minimum_of_four_posts). */
const val MIN_FAVORITES = 4
