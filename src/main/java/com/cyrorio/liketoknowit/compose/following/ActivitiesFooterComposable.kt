/*
 * Draws an empty box under LtkTheme that fills all available space. It shows nothing and only
 * takes up room in its parent.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun ActivitiesFooterComposable() {
    LtkTheme {
        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {

        }
    }
}
