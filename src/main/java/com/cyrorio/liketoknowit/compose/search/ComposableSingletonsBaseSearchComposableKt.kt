/*
 * Holds two reusable composable icons for the search bar: an 18 dp search glyph tinted with the
 * weak text colour and tagged for UI tracking, and an 18 dp close icon tinted with the stronger
 * text colour. Each is created once through composableLambdaInstance, so every caller shares the
 * same lambda object.
 */
package com.cyrorio.liketoknowit.compose.search

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Singleton composable lambdas used by the search bar.
 */
internal object ComposableSingletonsBaseSearchComposableKt {
    val lambda1617884644 = composableLambdaInstance(-1617884644, false, @Composable {
        // A null contentDescription marks the icon as decorative for accessibility; the tracking
        // attributes tag it as an Icon in SearchBar under test tag img_loading.
        Icon(painter =  painterResource(id = R.drawable.ic_search_global),
            modifier = Modifier.UiTracking(testTag = "img_loading", trackingAttrs = mapOf("type" to "Icon", "container" to "SearchBar")).size(18.dp),
            contentDescription = null,
            tint = TextColors.weak)
    })
    val lambda222677334 = composableLambdaInstance(222677334, false, @Composable {
        Icon(Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = TextColors.stronger)
    })
}
