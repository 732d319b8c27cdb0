/*
 * Renders one presentation-service module inside the app theme as a full-width, content-height
 * white box, and picks what to draw by matching the module's template string. The module view
 * model supplies a loading flag and a module whose optionsType is compared with the template
 * constants below. Only the carousel template is matched, and it wraps the same view model in a
 * carousel view model before handing off.
 */
package com.cyrorio.liketoknowit.compose.presentationservice.presentationservicemodule

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.cyrorio.liketoknowit.compose.presentationservice.presentationservicemodule.composables.presentaionuicarousel.PresentationUiCarouselComposable
import com.cyrorio.liketoknowit.compose.presentationservice.presentationservicemodule.composables.presentaionuicarousel.viewmodels.PresentationUiCarouselVM
import com.cyrorio.liketoknowit.compose.presentationservice.presentationservicemodule.viewmodels.PresentationServiceModuleVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

import timber.log.Timber

/**
 * These are the template identifiers compared with the module's optionsType. Only the carousel one
 * is matched below, so the others select nothing here.
 */
const val PRESENTATION_SERVICE_MODULE_TEMPLATE_UI_BANNER = "ui-banner"
const val PRESENTATION_SERVICE_MODULE_TEMPLATE_UI_BANNER_CAROUSEL = "ui-banner-carousel"
const val PRESENTATION_SERVICE_MODULE_TEMPLATE_UI_CAROUSEL = "ui-carousel"
const val PRESENTATION_SERVICE_MODULE_TEMPLATE_UI_GLOBAL_SEARCH = "ui-global-search"
const val PRESENTATION_SERVICE_MODULE_TEMPLATE_UI_NAVIGATION_BAR = "ui-navigation-bar"
const val PRESENTATION_SERVICE_MODULE_TEMPLATE_UI_PILL_CAROUSEL = "ui-pill-carousel"
const val PRESENTATION_SERVICE_MODULE_TEMPLATE_UI_VERTICAL_GRID = "ui-vertical-grid"
const val PRESENTATION_SERVICE_MODULE_TEMPLATE_UI_VERTICAL_ITEM_LIST = "ui-vertical-item-list"

@Composable
fun PresentationServiceModuleComposable(
    state: PresentationServiceModuleVM,
) {
    LtkTheme {
        Box(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .background(Color.White),
            contentAlignment = Alignment.TopStart
        ) {
            if (state.isLoading.value) {
                Timber.d("Presentation Service: render compose ${state.module.toString()}")
                // The when has no else branch, so any optionsType other than the carousel
                // template, including null, leaves the box empty.
                when(state.module.optionsType){
                    PRESENTATION_SERVICE_MODULE_TEMPLATE_UI_CAROUSEL ->{
                        // A new carousel view model is built from the module view model on every
                        // recomposition of this branch.
                        PresentationUiCarouselComposable(
                            state = PresentationUiCarouselVM(
                                state
                            )
                        )
                    }
                }
            }
        }

    }
}
