/*
 * Lets a carousel mark its wrapped module view model as loading by setting that model's isLoading
 * flag to true.
 */
package com.cyrorio.liketoknowit.compose.presentationservice.presentationservicemodule.composables.presentaionuicarousel.viewmodels

import com.cyrorio.liketoknowit.compose.presentationservice.presentationservicemodule.viewmodels.PresentationServiceModuleVM

class PresentationUiCarouselVM (val module: PresentationServiceModuleVM) {

    fun loadModule () {
        module.isLoading.value = true
    }
}
