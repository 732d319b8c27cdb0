/*
 * A preview-only composable that wraps an empty LtkTheme block, so its preview renders no content.
 */
package com.cyrorio.liketoknowit.compose.activity

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Preview
@Composable
@Suppress("unused")
fun ActivityBadgeComposable() {
    LtkTheme() {
    }
}
