/*
 * Holds fixed composable content for a chat screen as stored lambdas: title and confirmation
 * texts, back, history and new-chat icons, and a spacer for a lazy list. Each field is built once
 * when the object is first used, so callers that pass them reuse the same instance. Only the back
 * button acts, by calling Backstack.onAppBack().
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack

internal object ComposableSingletonsGenChatLayoutKt {
    val lambda681362183App: @Composable () -> Unit = {
        Text(text = stringResource(R.string.gen_chat_title))
    }

    /**
     * The explicit size pins the icon at 24 dp instead of the drawable's intrinsic size.
     */
    val lambda1469922393App: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_main_nav_back_arrow_vector),
            contentDescription = stringResource(R.string.gen_chat_navigate_back_cd),
            modifier = Modifier
                .size(24.dp)
        )
    }

    /**
     * The field above is read when this lambda runs, not at object creation, so declaration order
     * does not matter.
     */
    val lambda1855977975App: @Composable () -> Unit = {
        IconButton(onClick = {
            Backstack.onAppBack()
        }, content = lambda1469922393App)
    }

    val lambda1958603948App: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_baseline_history_24),
            contentDescription = stringResource(R.string.gen_chat_history_open_cd)
        )
    }

    val lambda1536229181App: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = stringResource(R.string.gen_chat_new_chat)
        )
    }

    /**
     * The LazyItemScope receiver lets this be passed as lazy-list item content; it only reserves
     * 72 dp of height.
     */
    val lambda90885451App: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(72.dp))
    }

    /**
     * Strings are resolved during composition, so they follow the current locale and
     * configuration.
     */
    val lambda1467038888App: @Composable () -> Unit = {
        Text(text = stringResource(R.string.gen_chat_new_chat_confirm_title))
    }

    val lambda743748455App: @Composable () -> Unit = {
        Text(text = stringResource(R.string.gen_chat_new_chat_confirm_message))
    }
}
