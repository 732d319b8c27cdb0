/*
 * Renders a two-step modal bottom sheet for reporting a profile or a comment. SubmitReportSheet
 * holds the chosen reason and the free text and passes them down to SubmitReportHeader,
 * ReasonsList and ReasonDetail, which report taps and edits back through lambdas. A null reason
 * means the list step is showing. Picking a row sets the reason and switches to the detail step,
 * and the back chevron clears both values to return. Data leaves the sheet only through onSubmit
 * on Submit, or through onDismiss on close or dismissal.
 */
package com.cyrorio.liketoknowit.compose.comments.report

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonShape
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.Borders
import com.cyrorio.liketoknowit.R

/**
 * Limit on the OTHER text, used both to cut typed or pasted input and as the denominator of the
 * visible counter.
 */
private const val OTHER_REASON_MAX_CHARS = 100

/**
 * Bottom sheet flow used for both "Report Profile" and "Report Comment".
 * The first step lists the reasons; tapping a reason advances to the
 * second step, which shows a free-text field for the OTHER reason and
 * the Submit button.
 *
 * @param reportType controls which question the first step renders
 * @param onDismiss called when the sheet is dismissed or the X button
 * is tapped.
 * @param onSubmit called when the user taps Submit on the second
 * step, with the selected reason + the "Other" free-text.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubmitReportSheet(
    reportType: CommentReportType,
    onDismiss: () -> Unit,
    onSubmit: (CommentReportReason, String) -> Unit,
) {
    // Skipping the partially expanded state makes the sheet open straight to full height, so the
    // detail step's text field and button are not hidden below a half-height sheet.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Null is the list step and non-null is the detail step. This is plain remember, not
    // rememberSaveable, so the chosen step survives recomposition but not a configuration change
    // or the sheet leaving composition.
    var reason by remember { mutableStateOf<CommentReportReason?>(null) }
    // Written only by the OTHER text field and cleared on back. To change reasons the user must go
    // back, so a non-OTHER reason is always submitted with an empty string.
    var otherText by remember { mutableStateOf("") }

    // Swipe-down and scrim taps arrive as onDismissRequest and go to the same onDismiss as the
    // close X, so callers see a single dismissal path.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Color.White,
    ) {
        // imePadding lifts the text field and Submit above the soft keyboard, and
        // navigationBarsPadding keeps the bottom spacer and button clear of the system navigation
        // bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .imePadding()
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Header: back chevron on the detail step, title and
            // close X.
            SubmitReportHeader(
                isDetailStep = reason != null,
                onBack = {
                    reason = null
                    otherText = ""
                },
                onClose = onDismiss,
            )

            // Body — branch on screen state.
            val selected = reason
            // Copying the delegated state into a local val lets Kotlin smart-cast it to non-null,
            // which it cannot do on a by-delegated var. The onSubmit lambda below also captures
            // this snapshot.
            if (selected == null) {
                // Selecting a row only sets reason. Recomposition then takes the else branch, with
                // no navigation host involved.
                ReasonsList(
                    reportType = reportType,
                    onReasonSelected = { reason = it },
                )
            } else {
                // otherText and its setter are passed in, not held by ReasonDetail, so the cap
                // below applies to every edit before the field sees it.
                ReasonDetail(
                    reason = selected,
                    otherText = otherText,
                    onOtherTextChanged = { newText ->
                        // Cap the free text at OTHER_REASON_MAX_CHARS.
                        otherText = if (newText.length > OTHER_REASON_MAX_CHARS) {
                            // A 130-character paste keeps its first 100 characters and drops the
                            // last 30, and the counter then reads "100 / 100".
                            newText.take(OTHER_REASON_MAX_CHARS)
                        } else {
                            // Text at or under the limit passes unchanged. Exactly 100 characters
                            // is allowed because the check is strictly greater than.
                            newText
                        }
                    },
                    onSubmit = { onSubmit(selected, otherText) },
                )
            }
        }
    }
}

// ──────────────────────────────────────────────────────────────────
// Header — title + back chevron + close X
// ──────────────────────────────────────────────────────────────────

@Composable
private fun SubmitReportHeader(
    isDetailStep: Boolean,
    onBack: () -> Unit,
    onClose: () -> Unit,
) {
    // The title's weight(1f) takes the leftover width, which pins the close X to the right edge
    // whether or not the chevron is present.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Chevron-back shows only on the second step and returns to
        // the reasons list.
        if (isDetailStep) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.comments_report_back),
                modifier = Modifier
                    .size(24.dp)
                    .clickable { onBack() },
                tint = Color.Black,
            )
            // Added only with the chevron, so the title starts flush at the 16dp padding on the
            // list step.
            Spacer(Modifier.width(8.dp))
        }
        Text(
            text = stringResource(R.string.comments_report_submit_title),
            modifier = Modifier.weight(1f),
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        // Calls onClose directly instead of animating sheetState, so hiding the sheet is up to
        // whoever handles onDismiss.
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = stringResource(R.string.close),
            modifier = Modifier
                .size(24.dp)
                .clickable { onClose() },
            tint = Color.Black,
        )
    }
}

// ──────────────────────────────────────────────────────────────────
// Screen 1 — list of reasons
// ──────────────────────────────────────────────────────────────────

@Composable
private fun ReasonsList(
    reportType: CommentReportType,
    onReasonSelected: (CommentReportReason) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // Used as an expression, this when must cover every CommentReportType value, so adding a
        // type will not compile until it gets a question string here.
        val question = when (reportType) {
            CommentReportType.PROFILE -> R.string.comments_report_profile_question
            CommentReportType.COMMENT -> R.string.comments_report_comment_question
        }
        Text(
            text = stringResource(question),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = Color.Black,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )

        // Content padding, not a trailing spacer, gives the last row 24dp of room while it still
        // scrolls with the list.
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(bottom = 24.dp),
        ) {
            // Rows follow the enum's declaration order. Keying on name gives each row a stable
            // identity, and names are unique within an enum.
            items(CommentReportReason.entries, key = { it.name }) { reason ->
                HorizontalDivider(color = Borders.weakest)
                // clickable comes before padding, so the whole padded row is the touch target, not
                // just the text area.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onReasonSelected(reason) }
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(reason.labelRes),
                        modifier = Modifier.weight(1f),
                        color = Color.Black,
                        fontSize = 15.sp,
                    )
                    // The chevron is decorative, with a null description, since the row's Text
                    // already tells accessibility services what the row does.
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = null,
                        tint = Color.Gray,
                    )
                }
            }
        }
    }
}

// ──────────────────────────────────────────────────────────────────
// Screen 2 — selected reason + free-text + Submit
// ──────────────────────────────────────────────────────────────────

@Composable
private fun ReasonDetail(
    reason: CommentReportReason,
    otherText: String,
    onOtherTextChanged: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
    ) {
        // Selected reason label as a header reminder.
        Text(
            text = stringResource(reason.labelRes),
            modifier = Modifier.padding(vertical = 12.dp),
            color = Color.Black,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )

        // Free-text field, shown only for the OTHER reason.
        if (reason == CommentReportReason.OTHER) {
            // heightIn sets only a 96dp minimum, so the field grows taller as multi-line text
            // wraps.
            OutlinedTextField(
                value = otherText,
                onValueChange = onOtherTextChanged,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 96.dp),
                placeholder = { Text(stringResource(R.string.comments_report_other_placeholder)) },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.White,
                    unfocusedContainerColor = Color.White,
                ),
            )
            // Character counter.
            Text(
                text = "${otherText.length} / ${OTHER_REASON_MAX_CHARS}",
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(top = 4.dp),
                color = Color.Gray,
                fontSize = 12.sp,
            )
        }

        // Fixed gap between the content and Submit. It is the only separation for non-OTHER
        // reasons, where the field and counter are absent.
        Spacer(Modifier.height(24.dp))

        // Submit button:
        //   - non-OTHER reason → enabled.
        //   - OTHER reason → enabled iff free-text non-blank.
        val enabled = reason != CommentReportReason.OTHER || otherText.isNotBlank()
        // isNotBlank keeps Submit disabled for whitespace-only text such as "   ". The text passed
        // to onSubmit is not trimmed, so surrounding spaces reach the caller as typed.
        LTKButton(
            text = stringResource(R.string.comments_report_submit_button),
            onClick = onSubmit,
            modifier = Modifier.fillMaxWidth(),
            style = LTKButtonStyle.Primary,
            size = LTKButtonSize.Medium,
            shape = LTKButtonShape.Pill,
            enabled = enabled,
        )

        // Bottom margin under the button, added before the navigation-bar inset from the parent
        // Column.
        Spacer(Modifier.height(16.dp))
    }
}
