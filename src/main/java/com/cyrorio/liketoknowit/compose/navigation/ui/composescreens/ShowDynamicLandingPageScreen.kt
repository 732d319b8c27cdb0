/*
 * Shows the dynamic landing page for the view model held in the caller's state; reading
 * state.value here makes it recompose when that state gets a new view model.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.cyrorio.liketoknowit.compose.dynamiclandingpage.DynamicLandingPageScreen
import com.cyrorio.liketoknowit.compose.dynamiclandingpage.viewmodels.DynamicLandingPageVM

@Composable
fun ShowDynamicLandingPageScreen(state: MutableState<DynamicLandingPageVM>) {
    DynamicLandingPageScreen(state.value)
}
