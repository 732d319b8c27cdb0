/*
 * Draws a centred top app bar with the given title in the Runway heading style and a back button
 * on a white container.
 */
package com.cyrorio.liketoknowit.compose.toolbar

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.cyrorio.liketoknowit.R
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography

/**
 * Top bar of a pushed screen: the title in the middle and a back arrow that calls [onBack].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ToolBarComposable(
    title: String,
    onBack: () -> Unit,
) {
    // The centre-aligned variant keeps the title centred whatever the width of the navigation
    // icon. The container colour is set here so the bar is white rather than the theme's default
    // surface colour.
    CenterAlignedTopAppBar(
        title = { Text(text = title, style = RunwayTypography.heading4) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                // The auto-mirrored arrow flips to point right in right-to-left layouts. Its
                // description comes from a string resource, so screen readers announce it in the
                // device language.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.back),
                )
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = RunwayColors.baseWhite),
    )
}
