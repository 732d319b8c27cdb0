/*
 * Switches a hero image view model to fixed sizing: width fills the given maximum and height
 * follows the LTK's stored width-to-height ratio; the model stays untouched when either stored
 * dimension is not positive.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp

import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

// Set fixed hero image dimensions from the LTK's hero image aspect ratio
fun setLtkHeroImageDimensions(ltkHeroImageState: LtkHeroImageVM, maxWidth: Dp) {
    val ltkHeroImageLtkWithPublisher = ltkHeroImageState.ltkWithPublisher.value
    // Both checks keep the ratio below from dividing by zero or going negative.
    if (ltkHeroImageLtkWithPublisher.ltk.heroImageWidth > 0 && ltkHeroImageLtkWithPublisher.ltk.heroImageHeight > 0) {
        val derivedAspectRatio =
            ltkHeroImageLtkWithPublisher.ltk.heroImageWidth.toFloat() / ltkHeroImageLtkWithPublisher.ltk.heroImageHeight.toFloat()
        ltkHeroImageState.aspectRatio = derivedAspectRatio
        ltkHeroImageState.fixedWidth = mutableStateOf(maxWidth)
        // For example, a 1200x1600 image gives a ratio of 0.75, so a 300dp width yields a 400dp
        // height.
        ltkHeroImageState.fixedHeight = mutableStateOf(maxWidth / derivedAspectRatio)
        ltkHeroImageState.style = Style.FIXED
    }
}
