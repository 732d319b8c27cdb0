/*
 * Holds the observable state for a full-width bottom action button: its label, visual state, color
 * palettes, modifier and click handler. Colors are not stored but resolved on each read by looking
 * up the current ButtonStatesStates value in the matching ButtonStates palette, so writing
 * buttonState.value is enough to recolor the button. The companion factory builds a button that
 * starts inactive and forwards clicks only when the network check passes.
 */
package com.cyrorio.liketoknowit.compose.auth.socialauth.viewmodels

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.auth.authentry.viewmodels.AuthEntryVM
import com.cyrorio.liketoknowit.compose.theme.ButtonColorStates
import com.cyrorio.liketoknowit.compose.theme.ButtonStates
import com.cyrorio.liketoknowit.compose.theme.ButtonStatesStates
import com.cyrorio.liketoknowit.compose.theme.ContentColorStates
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

/**
 * Writing the value of one of these MutableState holders is a snapshot change Compose can observe,
 * while reassigning the var itself to a new holder is not.
 */
class BottomButtonVM(
    var modifier: Modifier = Modifier.default(48.dp),
    var text: MutableState<String> = mutableStateOf("Ok"),
    var buttonState: MutableState<ButtonStatesStates> = mutableStateOf(ButtonStatesStates.default),
    var buttonColors: MutableState<ButtonStates> = mutableStateOf(ButtonColorStates),
    var contentColors: MutableState<ButtonStates> = mutableStateOf(ContentColorStates),
    var onClick: () -> Unit = {},
) {

    // Re-evaluated on every read; for example, with buttonState at inactive it returns
    // buttonColors.value.inactive, and reading it during composition subscribes to both
    // buttonState and buttonColors.
    val backgroundColor: Color
        get() = when (buttonState.value) {
            ButtonStatesStates.default -> buttonColors.value.default
            ButtonStatesStates.hover -> buttonColors.value.hover
            ButtonStatesStates.active -> buttonColors.value.active
            ButtonStatesStates.inactive -> buttonColors.value.inactive
        }

    // Same lookup as backgroundColor but against contentColors, so the foreground palette can
    // differ from the fill palette for the same state.
    val contentColor: Color
        get() = when (buttonState.value) {
            ButtonStatesStates.default -> contentColors.value.default
            ButtonStatesStates.hover -> contentColors.value.hover
            ButtonStatesStates.active -> contentColors.value.active
            ButtonStatesStates.inactive -> contentColors.value.inactive
        }

    companion object {
        /**
         * Order matters here: padding comes before height, so with 48.dp the 48dp goes to the
         * inner content and the whole element takes 58dp vertically, with 10dp side insets.
         */
        fun Modifier.default(height: Dp) =
            this
                .fillMaxWidth()
                .padding(start = 10.dp, end = 10.dp, bottom = 10.dp)
                .background(Color.Transparent)
                .height(height)

        /**
         * Binds authEntryVM into the caller's handler and wraps it in a connectivity gate, so the
         * returned button's onClick takes no arguments.
         */
        fun createBottomButtonState(
            context: Context,
            authEntryVM: AuthEntryVM,
            onClick: (authEntryVM: AuthEntryVM) -> Unit
        ): BottomButtonVM {
            // Starts inactive, so the inactive colors apply until the caller writes
            // buttonState.value.
            val buttonState = mutableStateOf(ButtonStatesStates.inactive)
            val text = mutableStateOf(context.getString(R.string.continue_label))
            return BottomButtonVM(
                text = text,
                buttonState = buttonState,
                onClick = {
                    if (NetworkUtilities.isOnlineOrToast()) {
                        // Skipped when isOnlineOrToast() returns false; the click is dropped, not
                        // retried.
                        onClick(authEntryVM)
                    }
                },
            )
        }
    }
}
