/*
 * Holds one shared composable that draws a close icon, labeled with the cancel string and tinted
 * with the strong text color.
 */
package com.cyrorio.liketoknowit.compose.curate

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R

@Suppress("ClassName")
internal object ComposableSingletonsAddInterestsSheetKt {
    /**
     * As a val of an object, this lambda is built once and the same instance is handed to every
     * caller.
     */
    val `lambda$839142360`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(R.string.curate_cancel),
            tint = TextColors.stronger
        )
    }
}
