/*
 * Provides one reusable composable, kept in an object so that it is created only once, that draws
 * a close icon labelled from the close string resource.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.R

// Shared composable lambda holding the close icon of the post mentions sheet.
internal object ComposableSingletonsPostMentionsSheetKt {
    /**
     * The key identifies this lambda's group in the composition, and tracking is off because the
     * block captures no outer values.
     */
    val `lambda$2065322085`: @Composable () -> Unit = composableLambdaInstance(
        key = 2065322085,
        tracked = false,
        block = @Composable {
            // The description is read through stringResource during composition, so it follows the
            // current configuration's language, and the size modifier sets the icon to 24 dp.
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = stringResource(id =
                    R.string.close),
                modifier = Modifier.size(size = 24.dp),
            )
        },
    ) as @Composable () -> Unit
}
