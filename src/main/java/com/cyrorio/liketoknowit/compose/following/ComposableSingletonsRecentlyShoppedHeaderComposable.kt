/*
 * Holds one reusable composable, kept in an object so that it is created only once, that renders
 * RecentlyShoppedHeaderComposable with a fresh RecentlyShoppedHeaderVM as its state.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

import com.cyrorio.liketoknowit.compose.following.viewmodels.RecentlyShoppedHeaderVM

// Shared composable lambda showing the recently shopped header with a default view model.
internal object ComposableSingletonsRecentlyShoppedHeaderComposableKt {
    val `lambda$_512430243`: @Composable () -> Unit = composableLambdaInstance(
        key = -512430243,
        tracked = false,
        block = @Composable {
            // A new RecentlyShoppedHeaderVM is constructed each time this block runs, and nothing
            // here remembers it between runs.
            RecentlyShoppedHeaderComposable(
                state =
                    RecentlyShoppedHeaderVM(),
            )
        },
    ) as @Composable () -> Unit
}
