/*
 * Shows one large post image for a creator on the matching screen. When the creator has a featured
 * post id, the image shows that post from `OnboardingApiData`; otherwise it shows the given LTK.
 * The chosen LTK is wrapped in a `LtkHeroImageVM` with a fixed-height style.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.creatormatching

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.compose.ltkheroimage.LtkHeroImageComposableItemContent
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.data.OnboardingApiData
import com.cyrorio.liketoknowit.compose.postcard.BadgeVisibility
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

@Composable
fun LtkImageComposable(ltkWithPublisher: LtkWithPublisher?, width: Dp, height: Dp, index: Int) {
    // `remember` has no keys, so the choice is made once. If the caller later passes a different
    // `ltkWithPublisher`, the composable keeps showing the first one.
    val displayedLtkWithPublisher = remember {
        if (ltkWithPublisher?.publisher?.featuredPostId != null) {
            val match = OnboardingApiData.data.ltks.firstOrNull {
                it.id.eq(ltkWithPublisher.publisher?.featuredPostId)
            }
            // Keeps the caller's media objects on the matched post. If no LTK matches the featured
            // id, the original `ltkWithPublisher` is shown instead. A null input falls through to
            // an empty `LtkWithPublisher`.
            match?.let { LtkWithPublisher(it.toLtk, ltkWithPublisher.publisher) }?.apply {
                mediaObjects = ltkWithPublisher.mediaObjects
            } ?: ltkWithPublisher
        } else { ltkWithPublisher ?: LtkWithPublisher() }
    }
    // Also remembered without keys, so later changes to `width`, `height` or `index` do not reach
    // the view model. For a height of 593 dp, `fixedWidth` is 473 dp.
    LtkHeroImageComposableItemContent(remember {
        LtkHeroImageVM(
            index = index,
            ltkWithPublisher = mutableStateOf(displayedLtkWithPublisher),
            shape = RoundedCornerShape(6.dp),
            fixedWidth = mutableStateOf(height - 120.dp),
            style = Style.FIXED_HEIGHT,
            storytellingVisibility = BadgeVisibility.Hidden
        )
    }
    ).ItemContent()
}
