/*
 * Each composable draws one Material filled icon with an empty content description, at Icon's
 * default size and in the current content color.
 */
package com.cyrorio.liketoknowit.customcontrols.customsearch

import androidx.compose.material3.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable

/** The search field's leading magnifier icon. */
@Composable
fun Search() {
    Icon(imageVector = Icons.Filled.Search, contentDescription = "")
}

/** The search field's clear (X) icon. */
@Composable
fun Clear() {
    Icon(imageVector = Icons.Filled.Clear, contentDescription = "")
}
