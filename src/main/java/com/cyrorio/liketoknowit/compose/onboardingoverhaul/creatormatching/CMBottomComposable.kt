/*
 * Builds the bottom action area of an onboarding creator-matching pager: a row with a "not my
 * style" button and a follow button, and a text link below that leaves for the feed. Neither
 * button moves the pager itself; each logs an event and sets the shared bottomButtonClicked flag,
 * and the LaunchedEffect in CMBottomComposable reacts by scrolling to the next publisher or, after
 * the last one, marking the feed ready. A shared following flag blocks further clicks from a
 * follow until the page has changed, and is cleared 250 ms later. Every click handler does nothing
 * unless NetworkUtilities.isOnlineOrToast() returns true, and it reads the publisher at
 * pagerState.currentPage from vm.publishers. myBottomHeight adds fixed spacings, the tall button
 * height and a height taken from smallTextSize into one Dp.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.creatormatching

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.FavoritedLtksVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.page.PageDataVM
import com.cyrorio.liketoknowit.compose.theme.ButtonQuaternary
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Owns the following flag and the effect that turns a click request into a page change; the child
 * buttons only write bottomButtonClicked and following.
 */
@Composable
fun CMBottomComposable(
    state: CreatorMatchingVM,
    onboardPageState: FavoritedLtksVM,
    bottomButtonClicked: MutableState<Boolean>,
    pageState: MutableState<Int>,
    pagerState: PagerState,
    activity: ComponentActivity
) {
    LtkTheme {
        // The delayed reset below runs in this composition scope because it outlives the effect:
        // the effect writes its own key, so the effect's coroutine is cancelled and restarted on
        // the next recomposition.
        val coroutineScope = rememberCoroutineScope()
        // True from a follow tap until 250 ms after the resulting page change; while true, neither
        // button can request another page change.
        val following = remember { mutableStateOf(false) }
        // Keyed on the click flag, so the effect runs on each change of it, including the reset to
        // false at its end, which returns at once.
        LaunchedEffect(bottomButtonClicked.value) {
            if (!bottomButtonClicked.value) return@LaunchedEffect

            // With publishers of size 3, pages 0 and 1 advance and page 2 finishes; an empty list
            // goes straight to the finishing branch.
            if (pagerState.currentPage < state.publishers.size - 1) {
                pagerState.animateScrollToPage(pagerState.currentPage + 1)
            } else {
                // Only an explicit false changes pageState here; in every case the feed is marked
                // ready.
                if (state.isOnBoardingRequestedFromSSOScreen.value==false) {
                    pageState.value = 5
                }
                state.isFeedReady.value = true
            }
            // Cleared only after animateScrollToPage has returned, so a tap during the animation
            // cannot queue a second scroll.
            bottomButtonClicked.value = false
            // Re-enable the buttons shortly after the page change
            coroutineScope.launch {
                // The 250 ms wait keeps the follow button showing its "following" state briefly on
                // the new page before it returns to "follow".
                delay(250)
                following.value = false
            }
        }

        val baseModifier =
            Modifier
                .fillMaxWidth()
                .background(RunwayColors.baseWhite)

        Box(baseModifier) {
            Column {
                Row (Modifier.fillMaxWidth()){
                    NotMyStyleButton(
                        modifier = Modifier.weight(1f),
                        vm = state,
                        pagerState = pagerState,
                        following = following,
                        buttonClicked = bottomButtonClicked
                    )
                    FollowButton(
                        vm = state,
                        myPageState = onboardPageState,
                        pagerState = pagerState,
                        modifier = Modifier.weight(1f),
                        following = following,
                        buttonClicked = bottomButtonClicked
                    )
                }
                // Unlike the two buttons, this link does not go through bottomButtonClicked; it
                // acts directly in its own click handler.
                ToFeedTextButton(state, pagerState, pageState, activity)
            }
        }
    }
}

/**
 * Logs the skip and requests a page change without following anyone; while a follow is pending the
 * event is still logged but no second page change is requested.
 */
@Composable
private fun NotMyStyleButton(
    modifier: Modifier,
    vm: CreatorMatchingVM,
    pagerState: PagerState,
    following: MutableState<Boolean>,
    buttonClicked: MutableState<Boolean>
) {
    // Font scale for the label, kept across recompositions and lowered by the layout callback
    // below until the text fits.
    val textScale = remember { mutableFloatStateOf(1.0f) }

    LtkTheme {
        val buttonModifier =
            modifier
                .UiTracking("btn_not_my_style")
                .height(dimensionResource(R.dimen.tall_button_height))
                .padding(end = 4.dp)
                .border(
                    width = 1.dp,
                    color = ButtonQuaternary.inactive,
                    shape = RoundedCornerShape(6.dp)
                )
        val buttonColors = ButtonDefaults.buttonColors(
            containerColor = RunwayColors.baseWhite,
            contentColor = TextColors.stronger
        )
        val buttonShape = RoundedCornerShape(6.dp)
        val buttonElevation = ButtonDefaults.elevatedButtonElevation(
            defaultElevation = 0.dp
        )

        // style-guide-context: ButtonQuaternary
        Button(
            modifier = buttonModifier,
            onClick = {
                if (NetworkUtilities.isOnlineOrToast()) {
                    // getOrNull keeps a page index beyond the list from throwing; the event then
                    // carries empty id and name.
                    val currentPublisher = vm.publishers.getOrNull(pagerState.currentPage)
                    val profile = currentPublisher?.let { it.publisher?.profile }
                    val pgID = profile?.id ?: ""
                    val pgDName = profile?.displayName ?: ""
                    EventTrackingManager.onboardingCreatorMatching(
                        "/onboarding/creator-intro/not-my-style",
                        pgID,
                        pgDName
                    )
                    if(!following.value){
                        buttonClicked.value = true
                    }
                }
            },
            colors = buttonColors,
            shape = buttonShape,
            elevation = buttonElevation
        ) {
            // softWrap false with maxLines 1 makes a label that is too long overflow instead of
            // wrapping, which is what the callback below detects.
            Text(
                modifier =
                    Modifier
                        .UiTracking("lbl_not_my_style"),
                text = stringResource(R.string.not_my_style).uppercase(),
                style =
                    ltkThemeTypography.bodyMedium
                        .merge(TextStyle(fontSize = defaultTextSize * textScale.floatValue)),
                overflow = TextOverflow.Visible,
                softWrap = false,
                maxLines = 1,
                onTextLayout = { textLayoutResult: TextLayoutResult ->
                    // Shrink the label until it fits on one line
                    if (textLayoutResult.hasVisualOverflow && textScale.floatValue > 0.1f) {
                        // Each overflowing layout multiplies the scale by 0.9 and the state change
                        // forces another layout: 1.0, 0.9, 0.81 and so on; it stops once the scale
                        // is at or below 0.1, after at most 22 steps.
                        textScale.floatValue *= 0.9f
                    }
                }
            )
        }
    }
}

/**
 * Records the current publisher's avatar and id, logs the follow, then sets following and
 * bottomButtonClicked so the parent effect advances the pager.
 */
@Composable
private fun FollowButton(
    vm: CreatorMatchingVM,
    myPageState: FavoritedLtksVM,
    pagerState: PagerState,
    modifier: Modifier,
    following: MutableState<Boolean>,
    buttonClicked: MutableState<Boolean>
) {

    LtkTheme {
        // Same shrink-to-fit scale as the other button, driven by the callback further down.
        val textScale = remember { mutableStateOf(1.0f) }
        val followButtonModifier =
            modifier
                .UiTracking("btn_follow")
                .height(dimensionResource(R.dimen.tall_button_height))
                .padding(start = 4.dp)

        // Colours and label switch on following, so the button shows its followed look from the
        // tap until the parent's delayed reset.
        val followButtonColors =
            ButtonDefaults.buttonColors(
                containerColor = if (following.value) RunwayColors.baseGreyBlue50 else TextColors.stronger,
                contentColor = if (following.value) TextColors.onDisabled else RunwayColors.baseWhite
            )
        val followButtonShape = RoundedCornerShape(6.dp)
        val followButtonElevation =
            ButtonDefaults.elevatedButtonElevation(
                defaultElevation = 0.dp
            )

        Button(
            modifier = followButtonModifier,
            onClick = {
                if (NetworkUtilities.isOnlineOrToast()) {
                    val currentPublisher = vm.publishers.getOrNull(pagerState.currentPage)
                    val profile = currentPublisher?.let { it.publisher?.profile }
                    val pgID = profile?.id ?: ""
                    val pgDName = profile?.displayName ?: ""
                    val pgAvatar = profile?.avatarUrl ?: ""
                    // Runs before the following check, so it happens on every tap that passes the
                    // network check, with an empty string when no profile exists.
                    vm.selectedPublishersAvatarUrls.add(pgAvatar)

                    EventTrackingManager.onboardingCreatorMatching(
                        "/onboarding/creator-intro/follow",
                        pgID,
                        pgDName
                    )
                    if(!following.value) {
                        // The followed id comes from the pager's current publisher, the same one
                        // used for the avatar and the event above.
                        profile?.id?.let {
                            AppConfig.addOnboardingFollowed(
                                it
                            )
                        }
                        // Set before buttonClicked so that any further tap before the reset is
                        // ignored by both buttons.
                        following.value = true
                        buttonClicked.value = true
                    }
                }
            },
            colors = followButtonColors,
            shape = followButtonShape,
            elevation = followButtonElevation
        ) {

            Text(
                modifier =
                    Modifier
                        .UiTracking("txt_follow"),
                text =
                    stringResource(if (following.value) R.string.following else R.string.follow)
                        .uppercase(),
                style =
                    ltkThemeTypography.bodyMedium
                        .mergeColor(if (following.value) TextColors.onDisabled else RunwayColors.baseWhite)
                        .merge(TextStyle(fontSize = defaultTextSize * textScale.value)),
                overflow = TextOverflow.Visible,
                softWrap = false,
                maxLines = 1,
                onTextLayout = { textLayoutResult: TextLayoutResult ->
                    // Shrink the label until it fits on one line
                    if (textLayoutResult.hasVisualOverflow && textScale.value > 0.1f) {
                        // Same 0.9 shrink per overflowing layout as the other label; the text also
                        // changes between follow and following, and the scale is not reset when it
                        // does.
                        textScale.value *= 0.9f
                    }
                }
            )
        }
    }
}

/**
 * Leaves creator matching at once from any page without touching the pager.
 */
@Composable
private fun ToFeedTextButton(
    vm: CreatorMatchingVM,
    pagerState: PagerState,
    pageState: MutableState<Int>,
    activity: ComponentActivity
) {

    LtkTheme {
        val cBtnMdf =
            Modifier
                .UiTracking("btn_to_feed")
                .fillMaxWidth()
                .padding(vertical = 20.dp)
                .clickable {
                    if (NetworkUtilities.isOnlineOrToast()) {
                        val currentPublisher =
                            vm.publishers.getOrNull(pagerState.currentPage)
                        val profile = currentPublisher?.let {
                            it.publisher?.profile
                        }
                        val pgID = profile?.id ?: ""
                        val pgDName = profile?.displayName ?: ""
                        EventTrackingManager.onboardingCreatorMatching(
                            "/onboarding/creator-intro/next",
                            pgID,
                            pgDName
                        )
                        // Only an explicit false sends the user to sign-up, with pageState set to
                        // 0 first; otherwise the feed is marked ready directly.
                        if (vm.isOnBoardingRequestedFromSSOScreen.value==false) {
                            pageState.value = 0
                            PageDataVM.signUp(activity, forceShowSignUpFragment = true)
                        } else {
                            vm.isFeedReady.value = true
                        }
                    }
                }

        Text(
            modifier = cBtnMdf,
            text = stringResource(id = R.string.take_me_to_my_feed),
            style = ltkThemeTypography.bodySmall.mergeColor(TextColors.Link.default),
            textAlign = TextAlign.Center
        )

    }
}

/**
 * The fixed parts add 64dp: two 12dp statuses and two 20dp gaps; the button height and the
 * smallTextSize converted through the current density are added to that.
 */
@Composable
fun myBottomHeight(): Dp {
    val localDensity = LocalDensity.current
    val statusHeight = 12.dp

    val buttonHeight = dimensionResource(R.dimen.tall_button_height)

    val logoHeight = with(localDensity) { smallTextSize.toDp() }

    return statusHeight + buttonHeight + 20.dp + logoHeight + 20.dp + statusHeight
}
