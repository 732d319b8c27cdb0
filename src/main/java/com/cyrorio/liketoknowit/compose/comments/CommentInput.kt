/*
 * A controlled comment input: the field shows inputText, and every edit goes only to
 * onInputChange, so the caller must feed the new text back. The reply banner, the focus request
 * and the send button's enabled state are all derived from the parameters on each composition.
 * Cancelling a reply only calls onCancelReply; the banner disappears once the caller clears
 * replyTarget.
 */
package com.cyrorio.liketoknowit.compose.comments

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrorio.liketoknowit.R
import com.galnerel.runway.foundations.TextColors

/**
 * The input bar of the comment sheet. While a [replyTarget] is set, a line above the field names
 * the comment being answered and lets the reply be cancelled; with [requestFocusAfterReply] the
 * field takes focus whenever a reply target is set. Send is enabled only for non-blank text.
 */
@Composable
internal fun CommentInput(
    inputText: String,
    replyTarget: CommentWithAuthor?,
    onInputChange: (String) -> Unit,
    onSend: () -> Unit,
    onCancelReply: () -> Unit,
    inputPlaceholder: String? = null,
    requestFocusAfterReply: Boolean = false,
) {
    // One FocusRequester is kept across recompositions so the same instance stays attached to the
    // text field.
    val focusRequester = remember { FocusRequester() }

    // The effect is keyed by the target comment's id: switching to another comment refocuses,
    // while recomposing with the same target does not.
    LaunchedEffect(replyTarget?.comment?.id) {
        if (requestFocusAfterReply && replyTarget != null) {
            // requestFocus throws if the requester is not attached yet. runCatching drops that,
            // and focus is simply not taken.
            runCatching { focusRequester.requestFocus() }
        }
    }

    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        // The banner row shows only while a reply target exists.
        if (replyTarget != null) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The author's display name is formatted into the reply string; a null author
                // gives an empty name.
                Text(
                    text = stringResource(
                        R.string.comments_add_reply_placeholder,
                        replyTarget.author?.displayName ?: ""
                    ),
                    color = TextColors.weak,
                    fontSize = 12.sp,
                    modifier = Modifier.weight(1f)
                )
                // This only reports the cancel; the caller decides whether replyTarget becomes
                // null.
                IconButton(onClick = onCancelReply) {
                    Icon(imageVector = Icons.Filled.Close, contentDescription = stringResource(R.string.close))
                }
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The focusRequester modifier attaches the requester used by the effect above to this
            // field.
            OutlinedTextField(
                value = inputText,
                onValueChange = onInputChange,
                placeholder = {
                    Text(text = inputPlaceholder ?: stringResource(R.string.comments_add_comment_placeholder))
                },
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusRequester)
            )
            // isNotBlank keeps send disabled for empty or whitespace-only text.
            IconButton(onClick = onSend, enabled = inputText.isNotBlank()) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.Send,
                    contentDescription = stringResource(R.string.comments_send)
                )
            }
        }
    }
}
