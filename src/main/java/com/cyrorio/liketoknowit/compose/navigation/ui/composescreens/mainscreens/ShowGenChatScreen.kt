/*
 * Renders GenChatLayout as a screen, passing in no state or parameters.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens

import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.compose.genchat.consumer.ui.GenChatLayout

@Composable
fun ShowGenChatScreen() {
    GenChatLayout()
}
