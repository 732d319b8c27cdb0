/*
 * Draws the gift guide banner's hero image as a cropped square of the view model's imageSide, with
 * 6 dp rounded corners and a tracking tag, and calls onClick on tap only when NetworkUtilities
 * reports a connection. An empty heroImage shows a bundled default drawable; otherwise Coil loads
 * the URL. A load error clears heroImage and waitForHeroImage, so the next recomposition falls
 * back to the default image.
 */
package com.cyrorio.liketoknowit.compose.giftguidebanner

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.giftguidebanner.viewmodels.GiftGuideBannerVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

@Composable
fun GiftGuideImage(state: () -> GiftGuideBannerVM) {
    // While the URL is blank and the view model is still waiting for it, nothing is drawn. After
    // onError sets the flag to false, the empty URL falls through to the default drawable.
    if (state().heroImage.value.isBlank() && state().waitForHeroImage.value) return
    // clip comes before clickable, so the touch area and ripple follow the rounded corners.
    // remember(state) reuses one click lambda across recompositions, and that lambda calls state()
    // only when tapped.
    val modifier = Modifier
        .UiTracking("imb_hero_or_gg", trackingName = null, trackingClass = "Clickable", trackingComponent = "ClickableImage")
        .padding(end = 20.dp)
        .width(state().imageSide)
        .height(state().imageSide)
        .clip(RoundedCornerShape(6.dp))
        .clickable(onClick = remember(state) { { if (NetworkUtilities.isOnlineOrToast()) state().onClick() } })
    Image(
        painter = if (state().heroImage.value.isEmpty()) {
            painterResource(R.drawable.default_home_feed_gg_image)
        } else {
            rememberAsyncImagePainter(
                ImageRequest.Builder(LocalContext.current)
                    .data(state().heroImage.value)
                    .listener(object : ImageRequest.Listener {
                        override fun onStart(request: ImageRequest) {}
                        override fun onCancel(request: ImageRequest) {}
                        // Resetting both fields replaces the failed request with the default
                        // drawable instead of leaving an empty image.
                        override fun onError(request: ImageRequest, result: ErrorResult) {
                            state().waitForHeroImage.value = false
                            state().heroImage.value = ""
                        }
                        override fun onSuccess(request: ImageRequest, result: SuccessResult) {}
                    })
                    .build()
            )
        },
        contentDescription = state().heroImage.value,
        modifier = modifier,
        contentScale = ContentScale.Crop
    )
}
