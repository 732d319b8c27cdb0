/*
 * Holds fixed composable lambdas for the brand sale screens: a top bar with a set sale title, a
 * centred loading indicator and a centred empty-state message. The last two are receivers of
 * LazyGridItemScope, so they are meant to be emitted as lazy grid items. None of them captures any
 * value, so one instance of each can be shared across all compositions.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.compose.loading.LoadingComposable

/**
 * Static composable lambdas shared by the brand sale screens.
 */
internal val `lambda$-1545944112`: @Composable () -> Unit = {
    BrandSaleTopBar(title = "LTK Sale")
}

/**
 * The Box fills the item's width and adds 32dp top padding, so the loading indicator sits centred
 * horizontally below any earlier grid content.
 */
internal val `lambda$950118518`: @Composable LazyGridItemScope.() -> Unit = {
    val loadingModifier = Modifier.fillMaxWidth().padding(top = 32.dp)
    Box(modifier = loadingModifier, contentAlignment = Alignment.Center) {
        LoadingComposable()
    }
}

/**
 * Empty-state message in weak text colour and body2 style, centred across the full item width with
 * 24dp top padding.
 */
internal val `lambda$-1800957715`: @Composable LazyGridItemScope.() -> Unit = {
    Text(
        text = "No LTK posts are available for this sale yet.",
        modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
        color = TextColors.weak,
        textAlign = TextAlign.Center,
        style = RunwayTypography.body2,
    )
}
