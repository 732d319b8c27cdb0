/*
 * Keeps each composable lambda for the posts-in-process screen as one shared instance in an
 * object, so every use passes the same lambda object. The top bar is titled from the
 * active_uploads string. Both the top bar and the icon button send back presses to
 * Backstack.onAppBack. The other entries are text labels for cancel, yes, no-stay and the
 * discard-upload title. Those typed with a RowScope receiver can fill row-scoped content slots.
 */
package com.cyrorio.liketoknowit.publisher_flow.postsinprocess

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack

// Shared composable content used by the posts-in-process screen and its dialogs.
object ComposableSingletonsPostsInProcessScreenKt {
    internal val `lambda$1595650899`: @Composable () -> Unit = {
        PostsInProcessTopAppBar(stringResource(R.string.active_uploads), { Backstack.onAppBack() })
    }

    internal val `lambda$225726081`: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.abc_action_bar_up_description)
        )
    }

    /**
     * Reuses the shared arrow-icon lambda as the button content instead of building a new one.
     */
    internal val `lambda$-1860857249`: @Composable () -> Unit = {
        IconButton(onClick = { Backstack.onAppBack() }, content = `lambda$225726081`)
    }

    internal val `lambda$1931645341`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val `lambda$-1107510003`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.yes))
    }

    internal val `lambda$1264206863`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.no_stay))
    }

    internal val `lambda$-596164076`: @Composable () -> Unit = {
        Text(stringResource(R.string.discard_upload_title))
    }
}
