/*
 * Holds the page's identity and, after parsePage, the fetched page and its modules. parsePage
 * launches a coroutine on the IO scope. It reads the delimiter flags, locale and cache setting,
 * fetches the page, and stores the page and its modules. It then runs the caller's callback and
 * sets isParsed so the page composable redraws.
 */
package com.cyrorio.liketoknowit.compose.presentationservice.presentationservicepage.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag

import common.CoroutineScope
import common.PRESENTATION_SERVICE_PLATFORM

import kotlinx.coroutines.launch

import models.presentationservice.PresentationServiceModule
import models.presentationservice.PresentationServicePage

import timber.log.Timber

class PresentationServicePageVM (var pageString: String, val version: String, var platform: String = PRESENTATION_SERVICE_PLATFORM) {

    /**
     * Observed by the page composable; it stays false until the launched fetch completes.
     */
    var isParsed: MutableState<Boolean> = mutableStateOf(false)
    var page = PresentationServicePage()
    var modules: List<PresentationServiceModule> = mutableListOf()

    /** Fetch the presentation service page for [pageString] on the IO scope.
     * @param whenDone A closure that runs once the fetched page has been stored
     */
    fun parsePage (whenDone: () -> Unit) {
        // The loading indicator is hidden right away, before the fetch is launched, not when it
        // completes.
        ScreenNavigation.hideLoading()
        CoroutineScope.ioScope.launch {
            Timber.d( "Presentation Service: load $pageString, $version, $platform")
            val localPage = PresentationServicePage()
            val flags = IsFeatureFlag.returnDelimiterFeatureFlags(",", true, listOf("treatment1"))
            val locale = IsFeatureFlag.returnLocaleFromFeatureFlag()
            val useNetworkCache = IsFeatureFlag.useNetworkCache()
            // Replaces page wholesale, and modules with the fetched page's modules.
            page = localPage.fetch(pageString, version, flags, locale, platform, useCacheFeatureFlag = useNetworkCache)
            // A null module list becomes empty, so the page's loop draws nothing.
            modules = page.modules ?: listOf()
            Timber.d("Presentation Service: returned page ${page.toJsonString()}")

            // whenDone runs before isParsed is set, so the callback sees page and modules filled
            // before the UI is told.
            whenDone()
            isParsed.value = true
        }
    }
}
