/*
 * Builds the all-brands screen as a full-size white column in a light theme. The column holds a
 * top bar, then a brand search widget, then either the brand grid or the search body. The
 * AllBrandsVM passed in drives all of it: its searchBrandsWidgetVM feeds the search widget, and
 * its visibleScreen value picks which body is shown below. Both bodies receive the whole view
 * model, so they share its state.
 */
package com.cyrorio.liketoknowit.compose.brands.allbrands

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.brands.allbrands.allbrandsgrid.AllBrandsGrid
import com.cyrorio.liketoknowit.compose.brands.allbrands.allbrandssearch.AllBrandsSearch
import com.cyrorio.liketoknowit.compose.brands.search.SearchBrandsWidget
import com.cyrorio.liketoknowit.compose.brands.viewmodels.AllBrandsVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun AllBrandsScreen(state: AllBrandsVM) {
    // darkTheme is fixed to false, so this screen keeps light colours whatever the system setting
    // is, matching the white background set below.
    LtkTheme(darkTheme = false) {
        // The tracking attributes tag the whole column as a Screen interaction named
        // AllBrandsScreen. The back icon in AllBrandsTopBar reports under the same screenName.
        Column(
            modifier = Modifier
                .UiTracking(
                    testTag = "all_brands",
                    trackingAttrs = mapOf("interactionType" to "Screen", "trackingActionName" to "Screen", "screenName" to "AllBrandsScreen")
                )
                .fillMaxSize()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AllBrandsTopBar()
            // Only the search widget gets the 16dp side padding here; the top bar and the grid or
            // search body below are laid out at full width.
            Box(Modifier.padding(horizontal = 16.dp), contentAlignment = Alignment.TopStart) {
                SearchBrandsWidget(state.searchBrandsWidgetVM)
            }
            // Exactly one body is shown at a time: GRID shows the brand grid and SEARCH shows the
            // search body.
            when (state.visibleScreen.value) {
                AllBrandsVM.Companion.AllBrandsVisibleScreen.GRID -> {
                    AllBrandsGrid(state)
                }
                AllBrandsVM.Companion.AllBrandsVisibleScreen.SEARCH -> {
                    AllBrandsSearch(state)
                }
            }
        }
    }
}
