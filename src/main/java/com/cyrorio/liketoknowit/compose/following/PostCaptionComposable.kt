/*
 * Renders a post's caption as the author's display name followed by the caption text, and sends
 * each tap to one of three actions depending on where it lands. The annotated string is rebuilt
 * only when displayName, caption or mentions change. The name span is tagged "DISPLAY_NAME", and
 * the caption, mentions and two span styles are passed to buildCaptionWithMentions. On a tap, the
 * offset is checked first against the name tag, then with mentionUrlAtOffset, and otherwise it
 * falls back to onCaptionClick. Text is clipped at two lines, and a tap-for-more hint appears
 * below it whenever a caption is present.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.promotion.UrlRouter
import com.cyrorio.liketoknowit.utilities.MainBus

import models.PostMention

@Composable
fun PostCaptionComposable(
    displayName: String,
    caption: String?,
    mentions: List<PostMention>? = null,
    onDisplayNameClick: () -> Unit,
    onCaptionClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Nothing renders only when both are blank. A blank name with a caption still renders, so the
    // caption then starts with the separating space.
    if (displayName.isBlank() && caption.isNullOrBlank()) return
    // stringResource is read here in composable scope, because the remember lambda is not a
    // composable context.
    val tapMoreHint = stringResource(R.string.caption_tap_more_hint)
    
    // Build the complete caption text
    val captionText = remember(displayName, caption, mentions) {
        // push and pop bracket only the name characters, so only taps inside the name find the
        // "DISPLAY_NAME" tag. The tag string must match the one used in onClick exactly.
        buildAnnotatedString {
            // Add display name with click annotation
            pushStringAnnotation(tag = "DISPLAY_NAME", annotation = "click")
            withStyle(
                style = SpanStyle(
                    color = TextColors.stronger,
                    fontWeight = FontWeight.SemiBold,
                )
            ) {
                append(displayName)
            }
            // This closes the name annotation before the caption is appended. Without it, caption
            // and mention characters would also report as the name, and name handling would
            // swallow every tap.
            pop()
            
            // Add caption text with mentions
            if (!caption.isNullOrBlank()) {
                // For example, "Ann" plus "Summer look" yields "Ann Summer look". The space sits
                // outside the name annotation, so tapping it is not a name tap.
                append(" ")
                
                val weakSpanStyle = SpanStyle(color = TextColors.weak)
                val strongerSpanStyle = SpanStyle(
                    color = TextColors.stronger,
                    fontWeight = FontWeight.SemiBold
                )
                
                // Build caption with mentions
                val processedCaption = buildCaptionWithMentions(
                    caption = caption,
                    mentions = mentions,
                    textStyle = weakSpanStyle,
                    mentionStyle = strongerSpanStyle
                )
                append(processedCaption)
            }
        }
    }
    
    Column(
        modifier = modifier
            .UiTracking(
                testTag = "post_caption",
                trackingAttrs = mapOf("screenName" to "FollowingScreen", "displayedComponentName" to "PostCaption", "targetType" to "Caption")
            )
            .fillMaxWidth()
            .padding(horizontal = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Clickable caption text limited to 2 lines
        ClickableText(
            text = captionText,
            onClick = { offset ->
                // Check if it's the display name area
                captionText.getStringAnnotations(
                    tag = "DISPLAY_NAME",
                    start = offset,
                    end = offset
                ).apply {
                    // A name tap takes priority. Returning from the ClickableText lambda skips
                    // both the mention lookup and onCaptionClick.
                    if (isNotEmpty()) {
                        onDisplayNameClick()
                        return@ClickableText
                    }
                }
                
                // Check if it's a mention
                val mentionUrl = mentionUrlAtOffset(captionText, offset)
                
                if (!mentionUrl.isNullOrBlank()) {
                    // A mention tap is posted as a UrlRouter event on MainBus rather than sent
                    // through a callback parameter. A null or blank URL falls through to
                    // onCaptionClick.
                    MainBus.sBus.post(UrlRouter(mentionUrl))
                } else {
                    // Otherwise it's the caption area
                    onCaptionClick()
                }
            },
            style = androidx.compose.ui.text.TextStyle(
                fontSize = 14.sp,
                lineHeight = 20.sp
            ),
            // Show at most 2 lines
            maxLines = 2,
            overflow = androidx.compose.ui.text.style.TextOverflow.Clip,
        )
        
        // Tap-for-more hint - only show if there's a caption
        if (!caption.isNullOrBlank()) {
            // The hint shares onCaptionClick. It uses the same non-blank check as the caption
            // append, so it appears exactly when caption text exists.
            Text(
                text = tapMoreHint,
                modifier = Modifier
                    .clickable { onCaptionClick() },
                style = androidx.compose.ui.text.TextStyle(
                    color = TextColors.weak,
                    fontSize = 14.sp,
                    lineHeight = 1.3.em
                )
            )
        }
    }
}
