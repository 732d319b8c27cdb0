/*
 * Keeps three composable content lambdas, for a loading grid item, a watch-button label and a back
 * icon, as properties of one object. Object properties are created once, so every caller shares
 * the same instance of each lambda. Each lambda has the receiver its caller needs: a lazy
 * staggered grid item scope, a row scope for button content, or none for a plain icon slot. They
 * hold no state and need no call order.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R

@Suppress("ktlint:standard:class-naming")
object ComposableSingletonsLtkViewerScreenKt {

    // Centered progress indicator used as a full-width grid item
    internal val `lambda$_1929778130`: @Composable LazyStaggeredGridItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.Center,
        ) {
            // With 16.dp padding on every side around this 24.dp indicator, the item is about
            // 56.dp tall (16 + 24 + 16). fillMaxWidth together with Center alignment keeps the
            // indicator centred across the item's full width.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
            )
        }
    }

    // Label of the outlined "watch" button
    internal val `lambda$_412451018`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.watch),
            color = TextColors.stronger,
            style = RunwayTypography.caption2,
        )
    }

    // Back navigation icon
    internal val `lambda$_101233897`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_main_nav_back_arrow_vector),
            contentDescription = stringResource(R.string.back),
            modifier = Modifier.size(24.dp),
            tint = TextColors.stronger,
        )
    }
}
