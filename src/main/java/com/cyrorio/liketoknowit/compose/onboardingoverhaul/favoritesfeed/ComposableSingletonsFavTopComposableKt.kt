/*
 * Keeps one reusable composable lambda that draws the empty-heart vector from WishIcons.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.favoritesfeed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.cyrorio.liketoknowit.WishIcons

/**
 * Shared empty-heart image of the favorites header.
 */
@Suppress("ClassName", "ObjectPropertyName")
object ComposableSingletonsFavTopComposableKt {
    /**
     * Ignores its String argument and passes an empty contentDescription; the image fills all the
     * space its parent allows.
     */
    internal val `lambda$1521185629`: @Composable (String) -> Unit = { _ ->
        Image(
            imageVector = ImageVector.vectorResource(WishIcons.empty),
            contentDescription = "",
            modifier = Modifier.fillMaxSize()
        )
    }
}
