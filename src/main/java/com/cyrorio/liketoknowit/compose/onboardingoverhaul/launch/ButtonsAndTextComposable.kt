/*
 * Draws the bottom block of a launch screen and handles its two actions. A column of logo, title,
 * get-started button, login link and spacer sits at the bottom of a full-size box, over a
 * transparent-to-white gradient. Get started sets a sign-up flag and checks connectivity, then
 * defers to go through a LaunchedEffect. go writes the pageState and forceShowLoader holders that
 * the caller passes in. The login link clears the same flag and hands the activity to
 * PageDataVM.logIn.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.launch

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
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
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.page.PageDataVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.italicFontFamily
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

/**
 * Entry composable. The caller owns pageState and forceShowLoader, and this file changes them only
 * inside go.
 */
@Composable
fun ButtonsAndTextComposable(
    dataState: PageDataVM,
    pageState: MutableState<Int>,
    forceShowLoader: MutableState<Boolean>,
    activity: ComponentActivity
) {
    LtkTheme {

        //background gradient behind the buttons
        Box(modifier = Modifier.fillMaxSize()) {
            // The gradient runs from transparent at the top of this bottom-aligned box to white
            // 220 pixels down, so whatever lies behind fades into white under the buttons. The box
            // wraps its content, so the column sets its height.
            Box(
                Modifier
                    .align(Alignment.BottomCenter)
                    .wrapContentSize()
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent, Color.White
                            ), startY = 0f, endY = 220f
                        )
                    )
            ) {
                Column(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Only the logo and title are centered this way; the button and link fill the
                    // full width themselves.
                    val centeredModifier = Modifier.align(Alignment.CenterHorizontally)

                    // The column stacks its children in call order, so this order is the on-screen
                    // order from top to bottom.
                    HorizontalLogo(centeredModifier)

                    LaunchTitle(centeredModifier)

                    GetStartedButton(dataState, pageState, forceShowLoader)

                    LoginTextButton(dataState, activity)

                    TallSpacer()

                }
            }
        }

    }
}

/**
 * Called from the LaunchedEffect in GetStartedButton, not directly from the click. It always
 * clears the forced loader first, then sets pageState to 5 when the launch data reported an error,
 * and otherwise to 1. The get-started event is logged only on the non-error path.
 */
fun go(
    dataState: PageDataVM,
    pageState: MutableState<Int>,
    forceShowLoader: MutableState<Boolean>
) {
    forceShowLoader.value = false
    if (dataState.launchDataVM.isDataError.value) {
        pageState.value = 5
    } else {
        Eventing.logEventAction("/onboarding/launch-screen/get-started")
        pageState.value = 1
    }
}


@Composable
private fun GetStartedButton(
    modelState: PageDataVM,
    pageState: MutableState<Int>,
    forceShowLoader: MutableState<Boolean>
) {
    LtkTheme {
        // Links the click handler to the effect below. It starts false and is set true only when
        // the device is online.
        val waitForData = remember { mutableStateOf(false) }
        // The effect is keyed on the flag, so it restarts each time the flag changes. Example: an
        // online click moves the flag from false to true, go runs, and the flag returns to false.
        // That change restarts the effect once more, and the check below then does nothing.
        LaunchedEffect(waitForData.value) {
            if (waitForData.value) {
                go(modelState, pageState, forceShowLoader)
                waitForData.value = false
            }
        }
        // The sign-up flag is set to true on every click, even offline. When isOnlineOrToast
        // returns false, nothing else happens.
        LTKButton(
            text = stringResource(R.string.get_started).uppercase(),
            onClick = {
                Auth0.auth0.setInSignUpFlow(true)
                if (NetworkUtilities.isOnlineOrToast()) {
                    waitForData.value = true
                }

            },
            modifier = Modifier.UiTracking("btn_get_started")
                .fillMaxWidth()
                .background(color = Color.White)
                .padding(start = 12.dp, end = 12.dp, bottom = 24.dp),
            style = LTKButtonStyle.Primary,
            size = LTKButtonSize.Medium
        )
    }
}

@Composable
private fun TallSpacer() {
    LtkTheme {
        // A fixed 50dp gap under the login link that keeps it off the bottom edge. The tracking
        // attribute passes false as the string "false".
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .UiTracking(
                    testTag = "tall_spacer",
                    trackingAttrs = mapOf("isDebugVisible" to "${false}")
                )
        )
    }
}

@Composable
private fun LoginTextButton(modelState: PageDataVM, activity: ComponentActivity) {
    LtkTheme {
        // The whole full-width white row is the touch target, not just the link text. The sign-up
        // flag is cleared before the connectivity check, so an offline tap still sets it to false.
        Box(
            Modifier
                .UiTracking("btn_login")
                .fillMaxWidth()
                .background(color = Color.White)
                .clickable(onClick = {
                    Auth0.auth0.setInSignUpFlow(false)
                    if (NetworkUtilities.isOnlineOrToast()) {
                        Eventing.logEventAction("/onboarding/launch-screen/login")
                        // Login starts through PageDataVM.logIn, called on the class with the
                        // activity.
                        PageDataVM.logIn(activity)
                    }
                })
        ) {
            //Just text - and I can make different styles for each

            Row(
                modifier = Modifier.align(Alignment.Center),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    textAlign = TextAlign.Center,
                    text = stringResource(R.string.have_an_account_qm) + " ",
                    style = ltkThemeTypography.bodyMedium,
                    modifier = Modifier.UiTracking("lbl_have_an_account")
                )
                // Each string adds its own space, so two spaces separate the texts. Only this
                // second part takes the link color.
                Text(
                    text = " " + stringResource(R.string.log_in),
                    textAlign = TextAlign.Center,
                    style = ltkThemeTypography.bodyMedium.mergeColor(TextColors.Link.default),
                    modifier = Modifier.UiTracking("lbl_log_in")
                )
            }
        }
    }
}

@Composable
private fun LaunchTitle(modifier: Modifier) {
    LtkTheme {
        // Long-press counter that starts at 0. The handler below increments it and, on reaching 3,
        // resets it to 0 before copying.
        var tempClickTracker = remember {
            0
        }
        val context = LocalContext.current
        // The title responds only to long presses. Its plain click handler is the empty trailing
        // lambda, so ordinary taps do nothing.
        Text(
            text = stringResource(R.string.meet_the_new_way_to_shop),
            textAlign = TextAlign.Center,
            style = ltkThemeTypography.headlineSmall.mergeFontFamily(italicFontFamily),
            modifier = Modifier.UiTracking(testTag = "lbl_launch_title", trackingAttrs = mapOf("role" to "Clickable", "type" to "ClickableText"))
                .padding(
                    start = 30.dp, top = 15.dp, end = 30.dp, bottom = 36.dp
                )
                .combinedClickable(onLongClick = {
                    // every third long press copies the device id to the clipboard
                    tempClickTracker++
                    if (tempClickTracker == 3) {
                        tempClickTracker = 0
                        // The safe cast yields null if the service is not a ClipboardManager, and
                        // the safe call below then skips setting the clip.
                        val clipboard =
                            context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                        // If ANDROID_ID comes back null, it is replaced with an empty string, so a
                        // clip is still built.
                        val deviceId = Settings.Secure.getString(
                            context.contentResolver,
                            Settings.Secure.ANDROID_ID
                        ) ?: ""
                        // "deviceId:" is only the clip's label; the copied text is the id value
                        // itself.
                        val clip = ClipData.newPlainText("deviceId:", deviceId)
                        clipboard?.setPrimaryClip(clip)
                    }
                }) {})
    }
}

@Composable
private fun HorizontalLogo(modifier: Modifier) {
    LtkTheme {

        // The caller's centering modifier is applied first, then tracking and a fixed 155 by 55 dp
        // size. The empty content description gives the image no spoken label.
        Image(
            painter = painterResource(R.drawable.ltk_logo_black_horiz_2x),
            contentDescription = "",
            modifier = modifier
                .UiTracking("img_ltk_logo")
                .width(155.dp)
                .height(55.dp)
        )



    }
}
