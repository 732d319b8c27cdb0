/*
 * Holds two composable lambdas for the dynamic landing page, one showing the empty state and one
 * drawing a close icon, each kept as a single object-level value cast to a function of Composer
 * and Int.
 */
package com.cyrorio.liketoknowit.compose.dynamiclandingpage

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import com.cyrorio.liketoknowit.R

// Composable lambdas of the dynamic landing page screen, created once under fixed group keys.
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsDynamicLandingPageScreenKt {

    /**
     * Passing false marks the lambda as untracked, which fits a body that reads no outside values.
     */
    internal val `lambda$779389725`:
        Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            779389725,
            false,
            @Composable {
                DynamicLandingPageEmptyState()
            }
        ) as Function2<Composer, Int, Unit>

    internal val `lambda$1933406882`:
        Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            1933406882,
            false,
            @Composable {
                // The content description is read from the close string resource, so screen
                // readers announce the icon in the current locale.
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(R.string.close)
                )
            }
        ) as Function2<Composer, Int, Unit>
}
