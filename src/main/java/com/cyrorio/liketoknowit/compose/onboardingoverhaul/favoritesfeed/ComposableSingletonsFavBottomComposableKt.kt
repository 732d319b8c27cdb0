/*
 * Keeps one composable lambda instance for reuse as RowScope button content, showing the localized
 * next label.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.favoritesfeed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Shared content of the "next" button in the favorites feed bottom bar.
 */
@Suppress("ClassName", "ObjectPropertyName")
object ComposableSingletonsFavBottomComposableKt {
    /**
     * Upper-cases the resolved string on each composition and tags the Text as lbl_next for
     * UiTracking.
     */
    internal val `lambda$608200945`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.next_label).uppercase(),
            modifier = Modifier.UiTracking("lbl_next")
        )
    }
}
