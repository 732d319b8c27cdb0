/*
 * Renders the menu screen by delegating entirely to OnTabSelectedMenu.showMenu, passing nothing
 * in.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens

import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.OnTabSelectedMenu

@Composable
fun ShowMenuScreen() {
    OnTabSelectedMenu.showMenu()
}
