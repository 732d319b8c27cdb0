/*
 * Renders one social sign-in button per SocialAuthType, ordered by newOrder, and passes each click
 * through the creator-warning gate before sign-in starts. One buttonPressed flag debounces all
 * buttons: doOnClick sets it, and a LaunchedEffect clears it one second later, so taps in that
 * window are ignored. When the gate is true, the SSO warning dialog either marks the user as a
 * creator without starting sign-in, or clears the creator mark and proceeds.
 */
package com.cyrorio.liketoknowit.compose.auth

import android.widget.Toast

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.compose.auth.authentry.viewmodels.AuthEntryVM
import com.cyrorio.liketoknowit.compose.auth.socialauth.SocialAuthButtonComposable
import com.cyrorio.liketoknowit.compose.auth.socialauth.viewmodels.SocialAuthButtonVM
import com.cyrorio.liketoknowit.compose.auth.socialauth.viewmodels.SocialAuthType
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.ToastFactory

import kotlinx.coroutines.delay

import org.koin.java.KoinJavaComponent.inject

@Composable
fun SocialAuthButtonsComposable(state: AuthEntryVM, modifier: Modifier, height: Dp) {
    // inject returns a Lazy, so the ToastFactory is only resolved when the toast is first shown.
    val toastFactory: Lazy<ToastFactory> = inject(ToastFactory::class.java)
    val logInToCreatorOnCheckedToast = stringResource(id = R.string.log_in_to_your_creator_account_is_now_checked)
    val context = LocalContext.current
    // One flag is shared by every button, so a press on any button blocks all of them for the
    // debounce window.
    val buttonPressed = remember { mutableStateOf(false) }
    // Kept in remember so the sort runs once, not on every recomposition.
    val socialList = remember { SocialAuthType.values().sortedBy { it.newOrder }  }

    // Keyed on the flag, the effect restarts each time the flag changes; when the flag turns
    // false, it does nothing.
    LaunchedEffect(buttonPressed.value) {
        if (buttonPressed.value) {
            // wait 1 second then release the button check
            delay(1000)
            buttonPressed.value = false
        }
    }

    socialList.forEachIndexed { index, auth ->
        val vm = remember {
            // Example: with three types, index 0 gets 16dp top padding, index 2 gets 16dp bottom
            // padding, and index 1 gets none; a single type would get both.
            val topPad = if (index == 0) { 16.dp } else { 0.dp }
            val bottomPad = if (index == socialList.lastIndex) { 16.dp } else { 0.dp }
            SocialAuthButtonVM(modifier.padding(start = 0.dp, top = topPad, end = 0.dp, bottom = bottomPad).height(height), auth) {
                // The gate is read at click time, so it reflects login state at that moment.
                if (showCreatorWarning) {
                    // The creator choice only sets the creator flags and shows a toast, so the
                    // user must tap again to sign in; the consumer choice clears both flags first.
                    showCreatorWarningSSO(
                        context,
                        asCreator = {
                            state.isACreatorCheckedState().value = true
                            AppConfig.isCheckedIAmACreator = true
                            toastFactory.value.showMessage(logInToCreatorOnCheckedToast, Toast.LENGTH_LONG)
                        },
                        asConsumer = {
                            AppConfig.isCheckedIAmACreator = false
                            state.isACreatorCheckedState().value = false
                            doOnClick(state, buttonPressed, auth)
                        }
                    )
                } else {
                    doOnClick(state, buttonPressed, auth)
                }
            }
        }
        SocialAuthButtonComposable(vm)
    }
}

/**
 * The flag is set before anything else, so repeat taps within one second are dropped. The SSO
 * start event is emitted even when offline, and onClickSocial runs only if isOnlineOrToast returns
 * true.
 */
private fun doOnClick(state: AuthEntryVM, buttonPressed: MutableState<Boolean>, auth: SocialAuthType) {

    if (!buttonPressed.value) {
        buttonPressed.value = true
        val auth0 = Auth0.auth0
        auth0.emitSsoStartEvent(auth.authType)

        if (NetworkUtilities.isOnlineOrToast()) {
            state.onClickSocial(auth, true)
        }
    }
}
