/*
 * Renders a presentation service page inside the app theme as a full-size white box aligned to the
 * top start. Nothing is drawn until the page view model reports the page is parsed. After that,
 * each module gets a fresh module view model and composable, in list order.
 */
package com.cyrorio.liketoknowit.compose.presentationservice.presentationservicepage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.cyrorio.liketoknowit.compose.presentationservice.presentationservicemodule.PresentationServiceModuleComposable
import com.cyrorio.liketoknowit.compose.presentationservice.presentationservicemodule.viewmodels.PresentationServiceModuleVM
import com.cyrorio.liketoknowit.compose.presentationservice.presentationservicepage.viewmodels.PresentationServicePageVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun PresentationServicePageComposable (state: PresentationServicePageVM) {

        LtkTheme {
            Box(modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
                contentAlignment = Alignment.TopStart) {
                // Reading isParsed.value here subscribes this composable, so setting it to true
                // after the fetch recomposes it and shows the modules.
                if (state.isParsed.value) { 
                    for (module in state.modules) {
                        // The module view model is built inline without remember, so each
                        // recomposition makes a new one whose isLoading starts true.
                        PresentationServiceModuleComposable(
                            state = PresentationServiceModuleVM(
                                module = module
                            )
                        )
                    }
                }
            }
        }

}
