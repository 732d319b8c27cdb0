/*
 * Wraps hashtag rendering in LtkTheme and hands the given view model to HashtagContent.build for
 * dispatch.
 */
package com.cyrorio.liketoknowit.compose.hashtag

import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.compose.hashtag.viewmodels.BaseHashtagVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun HashtagComposable(state: BaseHashtagVM) {
    LtkTheme() {
       HashtagContent.build(state)
    }
}
