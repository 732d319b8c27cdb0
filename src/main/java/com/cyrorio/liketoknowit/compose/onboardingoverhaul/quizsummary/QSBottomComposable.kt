/*
 * Shows the two bottom buttons of the quiz summary page. "Meet creators" logs an event and sets
 * the shared page index to 2. "Skip" logs an event, clears the launch view model's data-ready and
 * visible flags, and then calls PageDataVM.signUp with the activity and the sign-up label. Both
 * handlers do nothing further when NetworkUtilities.isOnlineOrToast() returns false. The handlers
 * are remembered, so each one is rebuilt only when the inputs it captures change.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.quizsummary

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.page.PageDataVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

@Composable
fun QSBottomComposable(dataState: PageDataVM, pageState: MutableState<Int>, activity: ComponentActivity) {

    // The labels are resolved here because stringResource is composable and cannot be called
    // inside the plain click lambdas below.
    val meetCreatorsText = stringResource(id = R.string.meet_creators).uppercase()
    val skipText = stringResource(id = R.string.i_know_who_im_looking_for).uppercase()
    val signUp = stringResource(id = R.string.sign_up)
    // Keyed on pageState so LTKButton gets the same lambda across recompositions, while a new
    // MutableState gets a lambda that writes to it.
    val meetCreatorsClick : () -> Unit = remember(pageState) {
            {
                if (NetworkUtilities.isOnlineOrToast()) {
                    Eventing.logEventAction("/onboarding/get-started/meet-creators")
                    pageState.value = 2
                }
            }
        }
    // The signUp label is a key because the lambda captures it, so a changed locale string gives a
    // fresh handler.
    val skipClick : () -> Unit = remember(dataState, activity, signUp) {
        {
            if (NetworkUtilities.isOnlineOrToast()) {
                Eventing.logEventAction("/onboarding/get-started/skip")
                // Both launch flags are set false before the sign-up call is started.
                dataState.launchDataVM.isDataReady().value = false
                dataState.launchDataVM.isVisible().value = false
                PageDataVM.signUp(activity, signUp, true)
            }
        }
    }

    LtkTheme {
        Column {
            // The button fills the width and then is padded, which leaves 12dp side margins and
            // 24dp below.
            LTKButton(
                text = meetCreatorsText,
                onClick = meetCreatorsClick,
                modifier = Modifier
                    .UiTracking("btn_meet_creators")
                    .fillMaxWidth()
                    .padding(start = 12.dp, end = 12.dp, bottom = 24.dp),
                style = LTKButtonStyle.Primary,
                size = LTKButtonSize.Medium
            )

            LTKButton(
                text = skipText,
                onClick = skipClick,
                modifier = Modifier
                    .UiTracking("btn_skip")
                    .fillMaxWidth()
                    .padding(start = 12.dp, end = 12.dp, bottom = 24.dp),
                style = LTKButtonStyle.Secondary,
                size = LTKButtonSize.Medium
            )
        }
    }
}
