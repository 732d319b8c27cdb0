/*
 * Renders single chat messages in Compose, picking a layout from the message's content subtype.
 * User text is drawn as a bubble at the right edge, assistant content at the left as text, images,
 * links, cards, carousels, option buttons, a header, a feedback row or tool-call lines, and system
 * notices as a centered error-colored box. The views hold no state of their own: each call draws
 * one content value. The assistant view passes its optional callbacks down to the option buttons
 * and the feedback row.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonShape
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.AssistantMessageContent
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatFeedbackSubmission
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.SystemMessageContent
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.UserMessageContent

/**
 * The outer Box fills the width, so CenterEnd pushes the bubble to the right edge, and the 32dp
 * start padding on the Surface keeps a long message from reaching the left edge.
 */
@Composable
fun GenChatUserMessageView(content: UserMessageContent) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.CenterEnd,
    ) {
        // Only the Text case is drawn here.
        when (content) {
            is UserMessageContent.Text -> {
                // The 4dp bottom-end corner, against 16dp on the other three, sets the bubble's
                // tail on the side nearest the right edge where the bubble sits.
                Surface(
                    modifier = Modifier.padding(start = 32.dp),
                    shape = RoundedCornerShape(
                        topStart = 16.dp,
                        topEnd = 16.dp,
                        bottomStart = 16.dp,
                        bottomEnd = 4.dp, // flat/pointed corner
                    ),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                ) {
                    // SelectionContainer lets the user long-press to select and copy the message
                    // text.
                    SelectionContainer {
                        Text(
                            text = content.text,
                            modifier = Modifier.padding(12.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 15.sp,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one piece of assistant output at the left edge. When onPromptTapped is null, option
 * buttons still show but their taps do nothing. When onSubmitFeedback is null, the feedback row is
 * left out entirely.
 */
@Composable
fun GenChatAssistantMessageView(
    content: AssistantMessageContent,
    onPromptTapped: ((String) -> Unit)? = null,
    onSubmitFeedback: ((String, ChatFeedbackSubmission) -> Unit)? = null,
) {
    // animateContentSize makes changes in the child's measured size, such as longer text or a
    // loaded image, resize smoothly instead of jumping.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 4.dp, bottom = 4.dp)
            .animateContentSize(),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The Box adds only start padding, so each branch sets its own end inset: 32dp for text,
        // image and link, and 16dp for the header, feedback, tool-call and option rows.
        when (content) {
            is AssistantMessageContent.Text -> {
                SelectionContainer {
                    // trim drops leading and trailing whitespace and newlines, so "\nHello \n"
                    // shows as "Hello" with no blank line above or below.
                    Text(
                        text = content.text.trim(),
                        modifier = Modifier.padding(top = 4.dp, end = 32.dp, bottom = 4.dp),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 15.sp,
                        lineHeight = 22.sp,
                    )
                }
            }
            is AssistantMessageContent.Image -> {
                val context = LocalContext.current
                // Crossfade fades the image in once Coil finishes loading the URL instead of
                // popping it into place.
                val request = ImageRequest.Builder(context)
                    .data(content.url)
                    .crossfade(true)
                    .build()

                val description = stringResource(R.string.gen_chat_assistant_image_cd)
                // The image fits inside at most 280 by 220 dp with its aspect ratio kept. For
                // example, an 800 by 400 source scales by min(280/800, 220/400) = 0.35 to 280 by
                // 140. The clip then rounds its corners by 12dp.
                AsyncImage(
                    model = request,
                    contentDescription = description,
                    modifier = Modifier
                        .padding(top = 4.dp, end = 32.dp, bottom = 4.dp)
                        .widthIn(max = 280.dp)
                        .heightIn(max = 220.dp)
                        .clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.Fit,
                )
            }
            is AssistantMessageContent.Link -> {
                // The context must be read here during composition, because LocalContext.current
                // cannot be called inside the non-composable click lambda that uses it.
                val context = LocalContext.current
                val linkContentDescription = stringResource(R.string.gen_chat_link_cd)
                Text(
                    text = content.url,
                    modifier = Modifier
                        .padding(end = 32.dp)
                        .semantics {
                            // Accessibility services hear the localized link label, a colon and
                            // the URL, and treat the text as a button.
                            contentDescription = "$linkContentDescription: ${content.url}"
                            role = Role.Button
                        }
                        .clickable {
                            GenChatLinkNavigation.openAssistantLink(
                                context = context,
                                url = content.url,
                            )
                        },
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            is AssistantMessageContent.Post -> GenChatPostCard(postId = content.id)
            is AssistantMessageContent.Posts -> GenChatPostsCarousel(postIds = content.ids)
            is AssistantMessageContent.PostProduct -> GenChatProductCard(productId = content.id)
            is AssistantMessageContent.PostProducts -> GenChatProductsCarousel(productIds = content.ids)
            is AssistantMessageContent.Creator -> GenChatCreatorCard(profileId = content.id)
            is AssistantMessageContent.Creators -> GenChatCreatorsCarousel(profileIds = content.ids)
            is AssistantMessageContent.Brand -> GenChatBrandCard(brandId = content.id)
            is AssistantMessageContent.Brands -> GenChatBrandsCarousel(brandIds = content.ids)
            is AssistantMessageContent.Consumer -> GenChatConsumerCard(consumerUserId = content.id)
            is AssistantMessageContent.Consumers -> GenChatConsumersCarousel(consumerUserIds = content.ids)
            is AssistantMessageContent.ResponseOptions -> {
                // The start padding is 0 because the Box already adds 16dp. The 16dp end padding
                // lets the last button scroll clear of the right edge.
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(start = 0.dp, end = 16.dp, top = 8.dp, bottom = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Each option string serves both as the button label and as the prompt handed
                    // back through onPromptTapped.
                    items(content.options) { option ->
                        LTKButton(
                            text = option,
                            onClick = { onPromptTapped?.invoke(option) },
                            style = LTKButtonStyle.Secondary,
                            size = LTKButtonSize.Medium,
                            shape = LTKButtonShape.Pill,
                        )
                    }
                }
            }
            is AssistantMessageContent.ResponseHeader -> GenChatResponseHeaderView(
                isStreaming = content.isStreaming,
                isPreFirstRenderable = content.isPreFirstRenderable,
                modifier = Modifier.padding(end = 16.dp),
            )
            is AssistantMessageContent.Feedback -> {
                // With no callback there is nowhere to send a rating, so the row is skipped and
                // this case draws nothing.
                if (onSubmitFeedback != null) {
                    GenChatFeedbackRow(
                        responseId = content.responseId,
                        onSubmitFeedback = onSubmitFeedback,
                        modifier = Modifier.padding(end = 16.dp),
                    )
                }
            }
            is AssistantMessageContent.ToolCalls -> {
                // Passes the thinking flag and the tool lines straight through; how they look is
                // decided by GenChatToolCallsView.
                GenChatToolCallsView(
                    isThinking = content.isThinking,
                    toolLines = content.toolLines,
                    modifier = Modifier.padding(end = 16.dp),
                )
            }
        }
    }
}

/**
 * Draws a system notice centered across the width on the error container color. Every subtype is
 * shown the same way, and only its message text differs.
 */
@Composable
fun GenChatSystemMessageView(content: SystemMessageContent) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Surface(
            shape = RoundedCornerShape(8.dp),
            color = MaterialTheme.colorScheme.errorContainer,
        ) {
            // As a when expression with no else, this must name every SystemMessageContent
            // subtype. A new subtype will not compile until it gets a branch here.
            val message = when (content) {
                is SystemMessageContent.InputGuardrailTripwire -> content.message
                is SystemMessageContent.RateLimitExceeded -> content.message
                is SystemMessageContent.Timeout -> content.message
                is SystemMessageContent.StreamTruncated -> content.message
                is SystemMessageContent.Error -> content.message
            }

            // The 13sp size is smaller than the 15sp used for chat text, which sets the notice
            // apart from the conversation.
            Text(
                text = message,
                modifier = Modifier.padding(12.dp),
                color = MaterialTheme.colorScheme.onErrorContainer,
                fontSize = 13.sp,
            )
        }
    }
}
