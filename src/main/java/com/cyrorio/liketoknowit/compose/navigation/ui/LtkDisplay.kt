/*
 * Renders one tab's backstack through NavDisplay, reports the top entry to view tracking, and
 * signals once that authenticated content has rendered.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation3.ui.NavDisplay

import com.cyrorio.liketoknowit.appeventtracking.datadog.DatadogAppLaunch
import com.cyrorio.liketoknowit.appeventtracking.datadog.TrackDatadogNavigation3View
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.entryproviders.LtkNavEntryProvider

object LtkDisplay {

    @Composable
    fun ShowLtkTab(backstack: Backstack) {

        TrackDatadogNavigation3View(backstack.tos)

        // content has been rendered
        LaunchedEffect(Unit) {
            // Keyed on Unit, this runs once when the tab enters composition, not again on
            // recomposition.
            DatadogAppLaunch.onAuthenticatedContentRendered()
        }

        val backstackList = backstack.asList
        // Back events go to Backstack.onAppBack, which is not tied to this backstack instance, and
        // no entry decorators are applied.
        NavDisplay(
            backstackList,
            onBack = { Backstack.onAppBack() },
            entryDecorators = emptyList(),
            entryProvider = LtkNavEntryProvider().provider
        )
    }
}
