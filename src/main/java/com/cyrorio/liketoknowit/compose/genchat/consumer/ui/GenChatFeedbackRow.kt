/*
 * Shows a "was this helpful" label and a capsule of thumb icons under a chat response, and reports
 * the user's choice through onSubmitFeedback. A thumbs-up is reported at once. A thumbs-down first
 * opens a modal bottom sheet of negative reasons, and the choice is reported only after a reason
 * is picked. The choice and the sheet's visibility live in remembered state keyed by responseId,
 * and the caller never feeds a stored choice back in. The sheet animates itself hidden before it
 * calls back to the row, and the row then drops the sheet from composition.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.foundations.Borders
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.System
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatFeedbackSubmission
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.GenChatNegativeFeedbackReason

import kotlinx.coroutines.launch

/**
 * These tints apply only to the active thumb; an inactive thumb is drawn in Color.DarkGray.
 */
private val PositiveTint = System.green700
private val NegativeTint = System.red500
/**
 * Drawn with CircleShape behind both thumbs as one rounded capsule.
 */
private val CapsuleBackground = RunwayColors.baseGreyBlue50

/** Which thumb the user has chosen for a response, kept only in composition. */
private enum class FeedbackUiState { None, Positive, Negative }

/**
 * Capsule "Was this helpful? [👍] [👎]" under an assistant message.
 *
 * State machine:
 * - None: both icons visible
 * - Positive (user clicked 👍): 👎 hidden, 👍 green filled — clicking 👍 again resets
 * - Negative (modal submitted): 👍 hidden, 👎 red filled — clicking 👎 again resets
 *
 * No API call when the user clicks the already-active thumb.
 */
@Composable
fun GenChatFeedbackRow(
    responseId: String,
    onSubmitFeedback: (responseId: String, submission: ChatFeedbackSubmission) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both states are keyed on responseId, so a row recomposed for a different response starts
    // again at None with the sheet closed.
    var feedbackState by remember(responseId) { mutableStateOf(FeedbackUiState.None) }
    var showNegativeSheet by remember(responseId) { mutableStateOf(false) }
    // Resolved here and passed to ThumbIcon, which sets them both as the image description and in
    // its semantics block.
    val positiveDescription = stringResource(R.string.gen_chat_feedback_positive_cd)
    val negativeDescription = stringResource(R.string.gen_chat_feedback_negative_cd)

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.gen_chat_was_this_helpful),
            fontSize = 12.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Row(
            modifier = Modifier
                .background(CapsuleBackground, CircleShape)
                .padding(horizontal = 4.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The thumb-up is hidden only in Negative. With the check below, both thumbs show in
            // None and just the chosen one shows otherwise.
            if (feedbackState != FeedbackUiState.Negative) {
                val isPositive = feedbackState == FeedbackUiState.Positive
                val iconRes = if (isPositive) R.drawable.ic_thumb_up_filled_24 else R.drawable.ic_thumb_up_outline_24
                val tint = if (isPositive) PositiveTint else Color.DarkGray
                ThumbIcon(
                    painterRes = iconRes,
                    tint = tint,
                    contentDescription = positiveDescription,
                    onClick = {
                        if (isPositive) {
                            // Only local state changes here, so the caller is not told that the
                            // earlier Positive was withdrawn.
                            feedbackState = FeedbackUiState.None
                        } else {
                            feedbackState = FeedbackUiState.Positive
                            // State flips before the callback, so the filled green icon shows even
                            // if the caller does nothing with the submission.
                            onSubmitFeedback(responseId, ChatFeedbackSubmission.Positive)
                        }
                    },
                )
            }
            if (feedbackState != FeedbackUiState.Positive) {
                val isNegative = feedbackState == FeedbackUiState.Negative
                val iconRes = if (isNegative) R.drawable.ic_thumb_down_filled_24 else R.drawable.ic_thumb_down_outline_24
                val tint = if (isNegative) NegativeTint else Color.DarkGray
                ThumbIcon(
                    painterRes = iconRes,
                    tint = tint,
                    contentDescription = negativeDescription,
                    onClick = {
                        if (isNegative) {
                            feedbackState = FeedbackUiState.None
                        } else {
                            // The state is not set to Negative here. If the sheet is dismissed
                            // without a pick, the row stays at None with both thumbs visible.
                            showNegativeSheet = true
                        }
                    },
                )
            }
        }
    }

    // The sheet is placed outside the Row because ModalBottomSheet draws in its own window over
    // the screen.
    if (showNegativeSheet) {
        // Picking a reason sets Negative, closes the sheet and sends a one-element list, e.g.
        // choosing TONE sends Negative(listOf(TONE)).
        GenChatNegativeFeedbackSheet(
            onDismiss = { showNegativeSheet = false },
            onPick = { reason ->
                feedbackState = FeedbackUiState.Negative
                showNegativeSheet = false
                onSubmitFeedback(responseId, ChatFeedbackSubmission.Negative(listOf(reason)))
            },
        )
    }
}

@Composable
private fun ThumbIcon(
    painterRes: Int,
    tint: Color,
    contentDescription: String,
    onClick: () -> Unit,
) {
    // Size comes before clickable and padding after it. The touch area is therefore the full 40dp
    // square, while the icon is drawn in the inner 20dp after 10dp padding on each side.
    Image(
        painter = painterResource(painterRes),
        contentDescription = contentDescription,
        modifier = Modifier
            .size(40.dp)
            .clickable(onClick = onClick)
            .padding(10.dp)
            .semantics {
                // The description is repeated in semantics alongside Role.Button, so accessibility
                // services announce the icon as a button.
                this.contentDescription = contentDescription
                role = Role.Button
            },
        colorFilter = ColorFilter.tint(tint),
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun GenChatNegativeFeedbackSheet(
    onDismiss: () -> Unit,
    onPick: (GenChatNegativeFeedbackReason) -> Unit,
) {
    // Skipping the partial state makes the sheet open straight to fully expanded, with no
    // half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    // Animate the sheet hidden, then notify the caller once it is no longer visible.
    val dismissWithAnimation: () -> Unit = {
        scope.launch { sheetState.hide() }.invokeOnCompletion {
            // invokeOnCompletion also runs if the hide coroutine is cancelled. Checking isVisible
            // keeps onDismiss from firing while the sheet is still on screen.
            if (!sheetState.isVisible) onDismiss()
        }
    }

    // Scrim taps, back presses and swipe-downs arrive through onDismissRequest and call onDismiss
    // directly, without the extra hide step.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Color.White,
        dragHandle = null,
    ) {
        // navigationBarsPadding keeps the cancel row clear of the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.gen_chat_feedback_negative_title),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(bottom = 8.dp),
            ) {
                // entries lists the constants in declaration order, so the sheet shows reasons in
                // the order the enum declares them.
                val reasons = GenChatNegativeFeedbackReason.entries.toList()
                // Keying items by the enum name keeps each row's identity stable across
                // recompositions.
                items(
                    reasons,
                    key = { it.name },
                ) { reason ->
                    HorizontalDivider(color = Borders.weakest)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // This is the same hide-then-notify pattern as cancel. onPick runs
                                // only once the sheet is hidden, and the parent then removes the
                                // sheet from composition.
                                scope.launch { sheetState.hide() }.invokeOnCompletion {
                                    if (!sheetState.isVisible) onPick(reason)
                                }
                            }
                            .padding(horizontal = 16.dp, vertical = 16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = reason.label(),
                            color = Color.Black,
                            fontSize = 15.sp,
                        )
                    }
                }
            }
            // This divider closes off the last reason row and separates the reason list from the
            // cancel row.
            HorizontalDivider(color = Borders.weakest)
            // Cancel animates the sheet away through dismissWithAnimation, unlike
            // onDismissRequest, which reports straight away.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = dismissWithAnimation)
                    .padding(horizontal = 16.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.gen_chat_feedback_cancel),
                    color = Color.Black,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // Extra bottom space under the cancel row, on top of the navigation bar padding.
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * Used as an expression, this when must cover every GenChatNegativeFeedbackReason constant. A new
 * constant without a branch fails to compile rather than showing without a label.
 */
@Composable
private fun GenChatNegativeFeedbackReason.label(): String = when (this) {
    GenChatNegativeFeedbackReason.ACCURACY -> stringResource(R.string.gen_chat_negative_reason_accuracy)
    GenChatNegativeFeedbackReason.RELEVANCE -> stringResource(R.string.gen_chat_negative_reason_relevance)
    GenChatNegativeFeedbackReason.COMPLETENESS -> stringResource(R.string.gen_chat_negative_reason_completeness)
    GenChatNegativeFeedbackReason.CLARITY -> stringResource(R.string.gen_chat_negative_reason_clarity)
    GenChatNegativeFeedbackReason.SPEED -> stringResource(R.string.gen_chat_negative_reason_speed)
    GenChatNegativeFeedbackReason.TONE -> stringResource(R.string.gen_chat_negative_reason_tone)
    GenChatNegativeFeedbackReason.FACTUAL_ERROR -> stringResource(R.string.gen_chat_negative_reason_factual_error)
    GenChatNegativeFeedbackReason.HELPFULNESS -> stringResource(R.string.gen_chat_negative_reason_helpfulness)
    GenChatNegativeFeedbackReason.OTHER -> stringResource(R.string.gen_chat_negative_reason_other)
}
