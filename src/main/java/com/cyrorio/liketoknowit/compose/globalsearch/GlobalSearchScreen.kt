/*
 * Applies LtkTheme around the global search UI and hands the same host to whichever surface
 * composable the mode selects.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.compose.discover.DiscoverDataVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchScreenHost

/**
 * Global search Compose UI, shown as a tabbed or stacked surface depending on [surfaceMode].
 */
@Composable
fun GlobalSearchScreen(
    host: GlobalSearchScreenHost,
    surfaceMode: GlobalSearchSurfaceMode = GlobalSearchSurfaceMode.STACKED,
    discoverLandingState: DiscoverDataVM? = null,
) {
    LtkTheme {
        when (surfaceMode) {
            // Only the tabbed surface receives discoverLandingState, and it may get null because
            // that parameter defaults to null.
            GlobalSearchSurfaceMode.TABBED -> {
                GlobalSearchTabbedSurface(
                    host = host,
                    discoverDataVm = discoverLandingState,
                )
            }
            // STACKED is the default, so a caller passing only host lands here, and any
            // discoverLandingState it passes is ignored.
            GlobalSearchSurfaceMode.STACKED -> {
                GlobalSearchStackedComposeSurface(
                    host = host,
                )
            }
        }
    }
}
