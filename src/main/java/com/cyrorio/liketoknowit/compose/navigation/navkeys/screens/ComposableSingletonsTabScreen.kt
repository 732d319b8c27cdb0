/*
 * Keeps ten composable lambdas, one per tab. Each accepts an LtkNavKey and renders its tab screen
 * without using the key. As object properties, each is created once when the object initializes,
 * so every lookup of a tab returns the same function instance.
 */
package com.cyrorio.liketoknowit.compose.navigation.navkeys.screens

import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowActivityCenterScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowCollabsScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowConsumerProfileTabScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowCreatorsScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowDiscoverScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowFavoritesScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowFeedScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowMenuScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowSearchTabScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens.ShowWatchScreen

/**
 * The property type is the same as in ComposableSingletonsScreen, so tab and non-tab entries share
 * one signature.
 */
internal object ComposableSingletonsTabScreen {
  val feedTabScreen: @Composable (LtkNavKey) -> Unit = {
    ShowFeedScreen()
  }

  val watchTabScreen: @Composable (LtkNavKey) -> Unit = {
    ShowWatchScreen()
  }

  val favoritesTabScreen: @Composable (LtkNavKey) -> Unit = {
    ShowFavoritesScreen()
  }

  val collabsTabScreen: @Composable (LtkNavKey) -> Unit = {
    ShowCollabsScreen()
  }

  val creatorsTabScreen: @Composable (LtkNavKey) -> Unit = {
    ShowCreatorsScreen()
  }

  val discoverTabScreen: @Composable (LtkNavKey) -> Unit = {
    ShowDiscoverScreen()
  }

  val activityCenterTabScreen: @Composable (LtkNavKey) -> Unit = {
    ShowActivityCenterScreen()
  }

  val consumerProfileTabScreen: @Composable (LtkNavKey) -> Unit = {
    ShowConsumerProfileTabScreen()
  }

  /**
   * Both the property and the called function here carry the Tab suffix, unlike most entries,
   * where only the property name has it.
   */
  val searchTabScreen: @Composable (LtkNavKey) -> Unit = {
    ShowSearchTabScreen()
  }

  val menuTabScreen: @Composable (LtkNavKey) -> Unit = {
    ShowMenuScreen()
  }
}
