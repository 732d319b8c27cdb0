/*
 * Holds one composable lambda per screen. Each lambda takes an LtkNavKey and draws a fixed screen
 * without reading that key. Because they are vals of an object, each lambda is built once and the
 * same instance is reused.
 */
package com.cyrorio.liketoknowit.compose.navigation.navkeys.screens

import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowConsumerEditProfileScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowConsumerFriendsScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowGenChatScreen

internal object ComposableSingletonsScreen {
  val consumerFriendsScreen: @Composable (LtkNavKey) -> Unit = {
    ShowConsumerFriendsScreen()
  }

  val consumerEditProfileScreen: @Composable (LtkNavKey) -> Unit = {
    ShowConsumerEditProfileScreen()
  }

  val genChatScreen: @Composable (LtkNavKey) -> Unit = {
    ShowGenChatScreen()
  }
}
