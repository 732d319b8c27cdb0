/*
 * A thin composable wrapper: calling it invokes a stored composable lambda that draws the close
 * icon.
 */
package com.cyrorio.liketoknowit.compose.curate

import androidx.compose.runtime.Composable

/** The close icon of the add-interests sheet's cancel button. */
@Composable
internal fun AddInterestsCancelIcon() {
    ComposableSingletonsAddInterestsSheetKt.`lambda$839142360`()
}
