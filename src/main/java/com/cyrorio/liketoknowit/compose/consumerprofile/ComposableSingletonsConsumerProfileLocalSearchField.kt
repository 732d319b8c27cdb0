/*
 * Stores close icons for the local search field as shared composable lambdas, each created once
 * under its own key by composableLambdaInstance. Both fields draw a 16dp close icon described by
 * the clear string.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.size

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R

@Suppress("UNCHECKED_CAST")
object ComposableSingletonsConsumerProfileLocalSearchFieldKt {
    /**
     * Tinted with TextColors.stronger and limited to 16dp by the size modifier.
     */
    internal val `lambda$_1803812165`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1803812165, false, @Composable {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = stringResource(id = R.string.clear),
                modifier = Modifier.size(16.dp),
                tint = TextColors.stronger
            )
        }) as Function2<Composer, Int, Unit>

    /**
     * Identical content to the field above, but its own key keeps it a separate instance, so
     * either can be passed without sharing state.
     */
    internal val `lambda$977951641`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(977951641, false, @Composable {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = stringResource(id = R.string.clear),
                modifier = Modifier.size(16.dp),
                tint = TextColors.stronger
            )
        }) as Function2<Composer, Int, Unit>
}
