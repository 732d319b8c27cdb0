/*
 * Waits 100 ms, then clears the view model's blank-screen flag.
 */
package com.cyrorio.liketoknowit

import com.cyrorio.liketoknowit.compose.auth.authentry.viewmodels.AuthEntryVM

import kotlinx.coroutines.delay

suspend fun hideBlankScreen(state: AuthEntryVM) {
    delay(100)
    state.showBlankScreen.value = false
}
