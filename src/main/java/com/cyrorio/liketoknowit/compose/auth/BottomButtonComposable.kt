/*
 * Draws a Material 3 button whose text, colours, click handler and enabled flag all come from
 * BottomButtonVM; the auth view model only supplies the test tag.
 */
package com.cyrorio.liketoknowit.compose.auth

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.auth.authentry.viewmodels.AuthEntryVM
import com.cyrorio.liketoknowit.compose.auth.socialauth.viewmodels.BottomButtonVM
import com.cyrorio.liketoknowit.compose.theme.ButtonStatesStates
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * The button at the bottom of the auth entry screen ([authEntryVM]'s email step): [state]'s text
 * in its colours; it takes clicks unless its state is inactive (no valid email yet).
 */
@Composable
fun BottomButtonComposable(state: BottomButtonVM, authEntryVM: AuthEntryVM) {
    // Only the inactive state disables the button. The disabled colours match the enabled ones, so
    // an inactive button looks unchanged and only stops taking taps. The tag ends in the
    // lower-cased name of loginType's value.
    Button(
        onClick = state.onClick,
        enabled = state.buttonState.value != ButtonStatesStates.inactive,
        modifier = state.modifier.UiTracking(testTag = "btn_auth_entry_${authEntryVM.loginType.value.name.lowercase()}"),
        shape = RoundedCornerShape(6.dp),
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
