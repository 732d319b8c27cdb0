/*
 * Draws the sign-in entry screen and decides when to show it. AuthScreen gates the page on the
 * view model's flags and on Auth0 state. While the page is up, two timed effects end a skeleton
 * phase, and a crossfade then swaps in MainPage. MainPage stacks the social buttons, an "or"
 * divider, the email field, a creator checkbox on the log-in title, and a bottom button. It shares
 * state with AuthEntryVM and with AppConfig.isCheckedIAmACreator.
 */
package com.cyrorio.liketoknowit.compose.auth.authentry

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.basecontrols.HorizontalDividerComposable
import com.cyrorio.liketoknowit.basecontrols.viewmodels.HorizontalDividerVM
import com.cyrorio.liketoknowit.compose.auth.AuthEntryEmailComposable
import com.cyrorio.liketoknowit.compose.auth.BottomButtonComposable
import com.cyrorio.liketoknowit.compose.auth.SocialAuthButtonsComposable
import com.cyrorio.liketoknowit.compose.auth.authentry.viewmodels.AuthEntryVM
import com.cyrorio.liketoknowit.compose.auth.authentry.viewmodels.ShowPageState
import com.cyrorio.liketoknowit.compose.auth.socialauth.viewmodels.BottomButtonVM
import com.cyrorio.liketoknowit.compose.loading.CenterScreenLtkLogoComposable
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.theme.FollowButtonToolbarStates
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

import kotlinx.coroutines.delay

import net.openid.appauth.AuthorizationManagementActivity

/**
 * Shortest time, in ms, that the skeleton stays up once the page becomes visible.
 */
private const val AuthEntryInitialRevealMinMs = 300L
/**
 * Upper bound in ms: if the skeleton is still showing after 5,000 ms, the reveal is marked
 * complete anyway.
 */
private const val AuthEntryInitialRevealMaxMs = 5_000L

/**
 * Shows the entry page only when the screen is not blanked, Auth0 is idle, no Auth0 browser
 * session or AuthorizationManagementActivity is current, and showPage allows it. Otherwise it
 * shows a white screen, with the logo unless it is blanked.
 */
@Composable
fun AuthScreen(state: AuthEntryVM) {
    LtkTheme {

        // FORCE shows the page even for a logged-in user, while TRUE shows it only to a logged-out
        // one. For example, TRUE with a logged-in user gives false, so the logo screen appears.
        val showAuthEntryPage = !state.showBlankScreen.value &&
                !Auth0.auth0.isAuth0Busy() &&
                !Auth0.auth0.session.isInAuth0Browser() &&
                Auth0.auth0.currentAuth0Context.value !is AuthorizationManagementActivity &&
                (state.showPage.value == ShowPageState.FORCE || (state.showPage.value == ShowPageState.TRUE && !Shortcuts.isUserLoggedIn()))

        // The skeleton phase lasts while the page is visible and the view model's reveal-complete
        // flag is still false.
        val showInitialAuthEntrySkeleton = showAuthEntryPage
                && !state.isInitialAuthEntryRevealComplete.value

        // Keyed on visibility, so if the page hides within 300 ms the delay is cancelled and
        // restarts the next time it shows. The flag is re-checked because the effect also runs on
        // first composition.
        LaunchedEffect(showAuthEntryPage) {
            if (showAuthEntryPage && !state.isInitialAuthEntryRevealComplete.value) {
                delay(AuthEntryInitialRevealMinMs)
                state.markInitialAuthEntryRevealComplete()
            }
        }

        // Keyed on the skeleton flag, so the pending 5 s delay is cancelled as soon as the
        // skeleton phase ends another way.
        LaunchedEffect(showInitialAuthEntrySkeleton) {
            if (showInitialAuthEntrySkeleton) {
                delay(AuthEntryInitialRevealMaxMs)
                state.markInitialAuthEntryRevealComplete()
            }
        }

        if (showAuthEntryPage) {
            LtkAppVM.LtkScaffold(
                modifier = Modifier
                    .fillMaxSize()
                    .background(RunwayColors.baseWhite),
                topBar = {
                    AuthEntryHeaderComposable(state)
                },
                bottomBar = {
                    AuthEntryFooterComposable(state)
                },
                containerColor = Color.Transparent
            ) {
                // Header and footer sit outside the crossfade, so they appear at once while only
                // the body fades over 220 ms.
                Crossfade(
                    targetState = showInitialAuthEntrySkeleton,
                    animationSpec = tween(220),
                    label = "auth_entry_initial_reveal"
                ) { isSkeletonPhase ->
                    if (isSkeletonPhase) {
                        AuthEntryInitialSkeleton()
                    } else {
                        MainPage(state)
                    }
                }
            }
        } else {
            // Fallback while Auth0 is busy or the page is not allowed: logo on white, or plain
            // white when showBlankScreen is set.
            Box(Modifier
                .fillMaxSize()
                .background(RunwayColors.baseWhite)
            ) {
                if (!state.showBlankScreen.value) {
                    CenterScreenLtkLogoComposable(true)
                }
            }
        }
    }
}

@Composable
private fun AuthEntryInitialSkeleton() {
    // One brush, created under this label, is passed to every placeholder block below.
    val brush = ltkSkeletonBrush("auth_entry_initial_skeleton")
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RunwayColors.baseWhite)
            .padding(horizontal = 30.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Three 48 dp blocks, then a 1 dp line and blocks of 56 dp and 48 dp, spaced 18 dp apart.
        repeat(3) {
            LtkSkeletonBlock(
                brush = brush,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
            )
        }
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
        )
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
        )
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
        )
    }
}

@Composable
private fun MainPage(vm: AuthEntryVM) {
    val extendedColors = LtkTheme.extendedColors
    val density = LocalDensity.current
    val context = LocalContext.current
    val capOrSpace = stringResource(R.string.cap_or_space)

    // containerSize is in pixels, so it is converted to dp with the current density.
    val containerWidth = with(density) {
        LocalWindowInfo.current.containerSize.width.toDp()
    }

    val buttonWidth = remember(containerWidth) { containerWidth }

    // Read from dimension resources as a Dp and passed on to the social buttons.
    val tallButtonHeightPx = dimensionResource(R.dimen.tall_button_height)

    // Remembered without keys, so it is built once from the first buttonWidth.
    val socialModifier = remember {
    Modifier.socialAuthButtons(buttonWidth) }

    // Localized "or" padded with four spaces on each side. Remembered without keys, so density and
    // colors come from the first composition.
    val dividerState = remember {
        HorizontalDividerVM.defaultState(
            text = "    $capOrSpace    ",
            density = density,
            colors = extendedColors
        )}

    // One-shot flag, cleared before the event is sent, so later recompositions do not send the
    // event again.
    if (vm.emitEvent.value) {
        vm.emitEvent.value = false
        emitSsoEvent()
    }

    LtkTheme {
        val scrollState = rememberScrollState()
        Box(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState),
        ) {
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .align(Alignment.TopCenter)
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 10.dp),
            ) {
                // Top to bottom: social buttons, divider, email field, optional creator row or
                // spacer, then the bottom button.
                SocialAuthButtonsComposable(vm, socialModifier, tallButtonHeightPx)

                HorizontalDividerComposable(dividerState)

                AuthEntryEmailComposable(vm, Modifier.email())

                // A creator logs in to the creator account (the creator tools) with this ticked.
                if (vm.title.value.eq(stringResource(R.string.log_in_sentence))) {
                    val isACreator = vm.isACreatorCheckedState()
                    // Writes both the view model state and the global AppConfig flag, so the two
                    // stay equal. The row click and the checkbox share it.
                    val setCreator = { checked: Boolean -> isACreator.value = checked; AppConfig.isCheckedIAmACreator = checked }
                    // The whole row toggles the value, not just the checkbox.
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { setCreator(!isACreator.value) },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(checked = isACreator.value, onCheckedChange = setCreator)
                        Text(text = stringResource(R.string.log_in_to_your_creator_account))
                    }
                }

                // add some space between email composable and buttons when signing up
                if (vm.title.value.eq(stringResource(R.string.sign_up_sentence))) {
                    // Only the title test differs from the log-in branch, so the two branches
                    // never show together.
                    Spacer(modifier = Modifier.padding(top = 20.dp))
                }

                // If the view model holds no button state, a new one is built with an empty
                // callback. It is not remembered, so it is rebuilt on each recomposition.
                val emailButtonState = vm.emailButtonState ?: BottomButtonVM.createBottomButtonState(context, vm) {}

                BottomButtonComposable(emailButtonState, vm)
            }
        }
    }
}

/**
 * Logs an SSO auth event, passing null as its argument.
 */
private fun emitSsoEvent() {
    EventTrackingManager.ssoAuthEvent(null)
}

/**
 * Full width with 10 dp padding on the sides and bottom, then a 1 dp border with 6 dp rounded
 * corners. Because padding comes first, the border is drawn inside it.
 */
private fun Modifier.email() =
    this
        .fillMaxWidth()
        .padding(start = 10.dp, end = 10.dp, bottom = 10.dp)
        .border(
            width = 1.dp,
            color = FollowButtonToolbarStates.active,
            shape = RoundedCornerShape(6.dp)
        )

// modifier extension for social auth buttons
private fun Modifier.socialAuthButtons(buttonWidth: Dp) =
    this
        .width(buttonWidth)
        .padding(start = 10.dp, end = 10.dp, top = 10.dp)
