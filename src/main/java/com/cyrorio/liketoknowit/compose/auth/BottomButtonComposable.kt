package com.cyrorio.liketoknowit.compose.auth

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.compose.auth.authentry.viewmodels.AuthEntryVM
import com.cyrorio.liketoknowit.compose.auth.socialauth.viewmodels.BottomButtonVM
import com.cyrorio.liketoknowit.compose.theme.ButtonStatesStates
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * The sign-in screen's bottom button (Continue with the e-mail): its text, colours and click come
 * from [state]; it takes no taps while the state is inactive (e.g. no valid e-mail yet).
 */
@Composable
fun BottomButtonComposable(state: BottomButtonVM, @Suppress("UNUSED_PARAMETER") vm: AuthEntryVM) {
    Button(
        onClick = state.onClick,
        modifier = state.modifier.UiTracking("btn_bottom_continue"),
        enabled = state.buttonState.value != ButtonStatesStates.inactive,
        colors = ButtonDefaults.buttonColors(
            containerColor = state.backgroundColor,
            contentColor = state.contentColor,
            disabledContainerColor = state.backgroundColor,
            disabledContentColor = state.contentColor,
        ),
    ) {
        Text(text = state.text.value)
    }
}
