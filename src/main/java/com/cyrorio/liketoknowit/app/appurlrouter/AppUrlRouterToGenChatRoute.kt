/*
 * Deeplink handler that pushes the GenChat screen, with no parameters or failure path.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen

internal suspend fun toGenChatRoute() {
    Backstack.navigateTo(Screen.GenChat())
}
