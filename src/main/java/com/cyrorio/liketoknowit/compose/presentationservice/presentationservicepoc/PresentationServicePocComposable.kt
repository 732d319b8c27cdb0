/*
 * Renders the page view model held by a PresentationServicePocVM. It fills the screen on a white
 * background, anchored to the top-left, inside LtkTheme(false).
 */
package com.cyrorio.liketoknowit.compose.presentationservice.presentationservicepoc

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.cyrorio.liketoknowit.compose.presentationservice.presentationservicepage.PresentationServicePageComposable
import com.cyrorio.liketoknowit.compose.presentationservice.presentationservicepoc.viewmodels.PresentationServicePocVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun PresentationServicePocComposable(state: PresentationServicePocVM) {
    LtkTheme(false) {
        Box(
            modifier = Modifier.fillMaxSize().background(Color.White),
            contentAlignment = Alignment.TopStart
        ) {
            // The page composable gets the VM's current presentationServicePageVM. That property
            // is a plain var, not Compose state, so reassigning it does not by itself recompose
            // this tree.
            PresentationServicePageComposable(state.presentationServicePageVM)
        }
    }
}
