/*
 * Holds one reusable lambda that draws FavTopComposable across the full available width.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.favoritesfeed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Shared header content of the favorites page.
 */
@Suppress("ClassName", "ObjectPropertyName")
object ComposableSingletonsFavPageComposableKt {
    /**
     * Takes no parameters, so the same instance can be reused unchanged.
     */
    internal val `lambda$-1846914819`: @Composable () -> Unit = {
        FavTopComposable(Modifier.fillMaxWidth())
    }
}
