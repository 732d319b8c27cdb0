package com.cyrorio.liketoknowit.compose.creatorchat

import android.content.Context
import androidx.compose.ui.text.AnnotatedString

/**
 * Route a tapped link annotation from a chat message body.
 */
suspend fun handleChatMessageLinkTap(
    context: Context,
    annotation: AnnotatedString.Range<String>,
    includeQaChatHosts: Boolean
) {
    // Only the annotation's string item is forwarded; its text range is ignored.
    ChatDeepLinkUrls.handleChatLinkTap(context, annotation.item, includeQaChatHosts)
}
