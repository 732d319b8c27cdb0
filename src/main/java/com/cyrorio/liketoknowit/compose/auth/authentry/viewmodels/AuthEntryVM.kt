/*
 * Holds the Compose state that the auth entry screen reads and the hosting activity writes. Text,
 * graphic and visibility fields are MutableStates, so any write recomposes the screen. The host
 * replaces the click handlers, which do nothing by default. The reveal flag is only ever set to
 * true, through markInitialAuthEntryRevealComplete. After the link switch, the screen runs
 * onClickLinkTextEffect to take down the blank screen.
 */
package com.cyrorio.liketoknowit.compose.auth.authentry.viewmodels

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.account.auth0.LoginType
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.compose.auth.socialauth.viewmodels.BottomButtonVM
import com.cyrorio.liketoknowit.compose.auth.socialauth.viewmodels.SocialAuthType
import com.cyrorio.liketoknowit.hideBlankScreen

/**
 * State of the auth entry screen (AuthScreen): the header texts and graphic, the sign-up/log-in
 * link, the email field and its button, and the handlers the hosting activity sets.
 */
class AuthEntryVM {
    val title: MutableState<String> = mutableStateOf("")
    val subtitle: MutableState<String> = mutableStateOf("")

    /** Drawable id of the header graphic; 0 shows none. */
    val graphic: MutableState<Int> = mutableStateOf(0)
    /**
     * A fixed 40dp-high strip across the full width, 10dp below the texts; it is built once and
     * never changes.
     */
    val graphicModifier: Modifier = Modifier.fillMaxWidth().height(40.dp).padding(top = 10.dp)

    /** Extra content under the header texts, if any. */
    val composition: MutableState<(@Composable (Unit) -> Unit)?> = mutableStateOf(null)
    val compositionModifier: Modifier = Modifier.padding(top = 10.dp)

    val nonLinkText: MutableState<String> = mutableStateOf("")
    val linkText: MutableState<String> = mutableStateOf("")
    val buttonText: MutableState<String> = mutableStateOf("")

    /** Set when the link is tapped; the header then runs [onClickLinkText]. */
    val showLink: MutableState<Boolean> = mutableStateOf(false)
    val showBlankScreen: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Starts as TRUE, so the page shows until the host sets it otherwise.
     */
    val showPage: MutableState<ShowPageState> = mutableStateOf(ShowPageState.TRUE)
    val isInitialAuthEntryRevealComplete: MutableState<Boolean> = mutableStateOf(false)

    /** Set to send the SSO screen event once. */
    val emitEvent: MutableState<Boolean> = mutableStateOf(true)

    val email: MutableState<String> = mutableStateOf("")
    /**
     * The flow starts as sign-up; the link switches it.
     */
    val loginType: MutableState<LoginType> = mutableStateOf(LoginType.SIGN_UP)
    /**
     * Stays null until the host sets it, so readers must handle no button state.
     */
    var emailButtonState: BottomButtonVM? = null

    /**
     * Read from AppConfig once, when the VM is built. Later changes to AppConfig do not reach this
     * state.
     */
    private val isACreatorChecked: MutableState<Boolean> = mutableStateOf(AppConfig.isCheckedIAmACreator)

    /**
     * The default does nothing, so a tap before the host sets a handler is ignored.
     */
    var onClickLinkText: () -> Unit = {}
    var onClickSocial: (SocialAuthType, Boolean) -> Unit = { _, _ -> }

    /**
     * Returns the live state itself, not a copy of its value, so a checkbox bound to it writes
     * straight into the VM.
     */
    fun isACreatorCheckedState(): MutableState<Boolean> = isACreatorChecked

    /**
     * Nothing resets the flag, so the initial reveal happens once per VM.
     */
    fun markInitialAuthEntryRevealComplete() {
        isInitialAuthEntryRevealComplete.value = true
    }

    /** After the link switched between sign-up and log-in: the blank screen it raised is taken down. */
    suspend fun onClickLinkTextEffect() {
        // Passes the whole VM, so hideBlankScreen can read and clear its blank-screen state.
        hideBlankScreen(this)
    }
}
