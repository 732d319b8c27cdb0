/*
 * Composable for a single hashtag pill that takes a BaseHashtagVM and applies LtkTheme.
 */
package com.cyrorio.liketoknowit.compose.hashtag.hashtagpill

import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.compose.hashtag.viewmodels.BaseHashtagVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun HashtagPillComposable(state: BaseHashtagVM) {
    LtkTheme() {
    }
}
