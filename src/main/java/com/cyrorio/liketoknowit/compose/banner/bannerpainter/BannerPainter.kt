/*
 * Draws a banner from a drawable resource or from a remote address. A blank url with resource -1
 * draws nothing. For a url, remembered state holds a placeholder bitmap and a loaded flag. A keyed
 * effect downloads and decodes the image on the IO scope, and the flag is then set on the main
 * scope, so the image is drawn only after a successful decode.
 */
package com.cyrorio.liketoknowit.compose.banner.bannerpainter

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import common.CoroutineScope.ioScope
import common.CoroutineScope.mainScope
import kotlinx.coroutines.launch
import java.net.URL
import timber.log.Timber

@Composable
fun BannerPainter(
    url: String = "",
    resource: Int = -1,
    contentScale: ContentScale = ContentScale.FillWidth,
    modifier: Modifier
) {
    if (url.isBlank()) {
        if (resource != -1) Image(
            painter = painterResource(id = resource),
            contentDescription = "",
            modifier = modifier,
            contentScale = contentScale
        )
    } else {
        // The 1x1 placeholder gives the state a value before any download finishes, and remember
        // keeps it across recompositions.
        var image = remember {
            mutableStateOf<ImageBitmap>(ImageBitmap(1, 1))
        }
        var isLoaded = remember {
            mutableStateOf(false)
        }
        // Keying on url makes this effect start again whenever url changes, so a new address
        // reloads the image.
        LaunchedEffect(key1 = url) {
            // The network read and decode run on the IO scope so they do not block composition.
            ioScope.launch {
                try {
                    val bitmap = BitmapFactory.decodeStream(
                        URL(url)
                            .openConnection().getInputStream()
                    )
                    image.value = bitmap.asImageBitmap()
                    // The flag is set only after image.value is assigned, so a recomposition that
                    // sees true already has the decoded bitmap.
                    mainScope.launch {
                        isLoaded.value = true
                    }
                } catch (e: Exception) {
                    // A failed load is only logged, and isLoaded stays false, so nothing is drawn.
                    Timber.d("BannerPainter: Error trying to load banner image (${url})")
                }
            }
        }
        if (isLoaded.value) {
            // A width of 1 means the 1x1 placeholder was never replaced by a decoded image
            if (image.value.width > 1) {
                Image(
                    bitmap = image.value,
                    contentDescription = "",
                    modifier = modifier,
                    contentScale = contentScale
                )
            } else {
                // A decoded image only 1 pixel wide also ends here and is logged instead of drawn.
                Timber.d("BannerPainter: Invalid bitmap trying to load banner image (${url})")
            }
        }
    }
}
