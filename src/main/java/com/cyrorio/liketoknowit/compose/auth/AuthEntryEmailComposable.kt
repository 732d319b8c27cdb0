/*
 * Edits the sign-in email held in AuthEntryVM and keeps the email button's state in step with
 * whether UserCredentialsValidator accepts that email. The text field reads and writes state.email
 * directly, and each keystroke sets emailButtonState to default when the email passes or to
 * inactive when it fails. A trailing icon clears the text, and the keyboard's Done action only
 * hides the keyboard. The private go builds a submit handler that checks the same rule before
 * starting SSO and handing control to the button's onClick.
 */
package com.cyrorio.liketoknowit.compose.auth

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.account.UserCredentialsValidator
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.appeventtracking.adapters.fullstory.FullstoryPrivacy
import com.cyrorio.liketoknowit.compose.auth.authentry.viewmodels.AuthEntryVM
import com.cyrorio.liketoknowit.compose.auth.authentry.viewmodels.ShowPageState
import com.cyrorio.liketoknowit.compose.theme.ButtonStatesStates
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import com.cyrorio.liketoknowit.R

@Composable
fun AuthEntryEmailComposable(
    state: AuthEntryVM, modifier: Modifier
) {
    // The controller can be null, so the Done action hides the keyboard through a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    // Enables the button once on entry when a valid email is already filled in
    LaunchedEffect(Unit) {
        if(emailIsOk(state.email.value)){
            state.emailButtonState?.buttonState?.value = ButtonStatesStates.default
        }
    }
    LtkTheme {
        // The shown text always comes from state.email, so any change the view model makes to that
        // value is reflected here.
        TextField(
            value = state.email.value,
            onValueChange = {
                state.email.value = it
                state.emailButtonState?.buttonState?.value =
                    if (emailIsOk(state.email.value)) {
                        ButtonStatesStates.default
                    } else {
                        ButtonStatesStates.inactive
                    }
            },
            modifier = with(FullstoryPrivacy) { modifier.UiTracking("txt_email_field").fsMaskEmail() },
            placeholder = { Text(stringResource(R.string.enter_your_email), modifier = Modifier.UiTracking("lbl_placeholder")) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = {
                keyboardController?.hide()
            }),
            shape = RoundedCornerShape(6.dp),
            trailingIcon = {
                if (state.email.value.isNotEmpty()) {
                    // The icon only appears while the field has text, and tapping it writes an
                    // empty string to the same state the field reads.
                    IconButton(onClick = { state.email.value = "" }) {
                        Icon(Icons.Filled.Clear, "Clear text")
                    }
                }
            },
            colors = TextFieldDefaults.colors(
                focusedContainerColor = RunwayColors.baseWhite,
                cursorColor = TextColors.Link.default,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
                errorIndicatorColor = Color.Transparent,
                unfocusedLabelColor = Color.Transparent,
            )
        )
    }
}


/**
 * Returns a click handler instead of running right away, and the handler does nothing at all when
 * the validator rejects the current email.
 */
private fun go(vm: AuthEntryVM): () -> Unit = {
    if (UserCredentialsValidator.isEmailAcceptable(vm.email.value)) {
        // The SSO start event is sent with the current loginType before any button callback is
        // looked up.
        Auth0.auth0.emitSsoStartEvent(vm.loginType.value)
        // When emailButtonState or its onClick is null the page stays shown; otherwise showPage is
        // set to FALSE before the callback runs.
        vm.emailButtonState?.onClick?.let {
            vm.showPage.value = ShowPageState.FALSE
            it.invoke()
        }
    }
}

/**
 * The entry effect and onValueChange share this one check, so both enable the button under the
 * same rule.
 */
private fun emailIsOk(email: String) = UserCredentialsValidator.isEmailAcceptable(email)
