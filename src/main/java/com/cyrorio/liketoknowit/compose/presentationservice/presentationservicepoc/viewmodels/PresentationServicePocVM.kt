/*
 * Holds a PresentationServicePageVM built from the page, version and platform strings, and starts
 * its parsing. When parsing completes, it hides the global loading indicator through
 * ScreenNavigation and then hands control back to the caller.
 */
package com.cyrorio.liketoknowit.compose.presentationservice.presentationservicepoc.viewmodels

import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.presentationservice.presentationservicepage.viewmodels.PresentationServicePageVM

import common.PRESENTATION_SERVICE_PLATFORM

class PresentationServicePocVM(
    page: String,
    version: String,
    platform: String = PRESENTATION_SERVICE_PLATFORM,
) {
    /**
     * The page VM is created once at construction. Because it is a var, it can be swapped later,
     * and processScreen always uses whichever instance is current.
     */
    var presentationServicePageVM: PresentationServicePageVM = PresentationServicePageVM(page, version, platform)

    /**
     * Parses the page, hides the loading indicator and then invokes [whenDone].
     */
    fun processScreen(whenDone: () -> Unit) {
        presentationServicePageVM.parsePage {
            ScreenNavigation.hideLoading()
            whenDone()
        }
    }
}
