/*
 * Draws the gift guide banner row from a GiftGuideBannerVM that is supplied as a lambda, so each
 * child reads the view model itself when it composes.
 */
package com.cyrorio.liketoknowit.compose.giftguidebanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.giftguidebanner.viewmodels.GiftGuideBannerVM

/**
 * The gift guide banner: the hero image beside the title, the subtitle and (unless the banner is
 * the short version) a shop now button; nothing is drawn while showGiftGuide is false.
 */
@Composable
fun GiftGuideBannerComposable(state: () -> GiftGuideBannerVM) {
    // collectAsState subscribes to the flow, so the banner appears and disappears as showGiftGuide
    // changes without the caller recomposing.
    val showGiftGuide by state().showGiftGuide.collectAsState()
    // Returning early draws nothing at all, not even the padding.
    if (!showGiftGuide) return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GiftGuideImage(state)
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            GiftGuideTitle(state)
            GiftGuideSubtitle(state)
            // Reads isShortVersion through .value, so a change to it recomposes this column.
            if (!state().isShortVersion.value) {
                // state() is called at tap time, so the click goes to the view model the lambda
                // returns then.
                ShopNowButtonComposable(Modifier, onClick = { state().onClick() })
            }
        }
    }
}
