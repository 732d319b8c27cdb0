/*
 * A full-screen editor for a short "about you" text. It is seeded with `initialText`, and the
 * cursor starts at the end of that text. Comparing the live text with `initialText` gives
 * `hasChanges`. That flag enables Save, and it decides whether Cancel and system back dismiss at
 * once or first show a discard confirmation. Save hands back the text with trailing whitespace
 * trimmed, and the field asks for focus once when it first appears.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.System
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

/**
 * Upper limit on the field's length. An edit that would go past it is rejected as a whole rather
 * than cut down, so pasting 200 characters into an empty field leaves it empty.
 */
private const val MAX_CHARACTERS = 150

@Composable
fun EditAboutYouSheet(
    initialText: String,
    onSave: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Nothing is passed as a `remember` key, so a later change to `initialText` does not reset
    // what the user has typed. Setting the selection to `TextRange(initialText.length)` puts the
    // cursor after the last character, for example at 2 for "Hi".
    var textFieldState by remember {
        mutableStateOf(
            TextFieldValue(
                text = initialText,
                selection = TextRange(initialText.length)
            )
        )
    }

    val text = textFieldState.text
    // Compares the raw text, so whitespace-only edits count. For example, "Hi" changed to "Hi "
    // sets `hasChanges` to true, and Save then sends "Hi".
    val hasChanges = text != initialText
    var showDiscardDialog by remember { mutableStateOf(false) }

    // Unsaved edits ask for confirmation before the sheet is dismissed
    fun handleBack() {
        if (hasChanges) {
            showDiscardDialog = true
        } else {
            onDismiss()
        }
    }

    // Sends the system back gesture through the same unsaved-changes check as the Cancel text, for
    // as long as this composable stays in composition.
    BackHandler { handleBack() }

    val focusRequester = remember { FocusRequester() }
    // Keyed on `Unit`, so focus is requested only on entering composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    if (showDiscardDialog) {
        // Discard clears the flag and then calls `onDismiss`. Cancel or a tap outside the dialog
        // only clears the flag, so the edits stay. The dialog is composed before and outside the
        // `LtkTheme` block.
        AlertDialog(
            onDismissRequest = { showDiscardDialog = false },
            confirmButton = {
                LTKButton(
                    text = stringResource(R.string.discard),
                    onClick = {
                        showDiscardDialog = false
                        onDismiss()
                    },
                    style = LTKButtonStyle.Destructive
                )
            },
            dismissButton = {
                LTKButton(
                    text = stringResource(R.string.cancel),
                    onClick = { showDiscardDialog = false },
                    style = LTKButtonStyle.Text
                )
            },
            text = {
                Text(text = stringResource(R.string.discard_changes))
            }
        )
    }

    LtkTheme {
        Column(
            modifier = Modifier.fillMaxSize().background(RunwayColors.baseWhite),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Save is clickable only while `hasChanges` is true, and its color follows the same
            // flag. Cancel always goes through `handleBack` rather than calling `onDismiss`
            // directly.
            CenterAlignedTopAppBar(
                title = {
                    Text(text = stringResource(R.string.about_you), style = RunwayTypography.body2)
                },
                navigationIcon = {
                    Text(
                        text = stringResource(R.string.cancel),
                        modifier = Modifier
                            .clickable { handleBack() }
                            .padding(horizontal = 12.dp),
                        color = TextColors.stronger,
                        style = RunwayTypography.body2
                    )
                },
                actions = {
                    Text(
                        text = stringResource(R.string.save),
                        modifier = Modifier
                            .clickable(enabled = hasChanges) { onSave(text.trimEnd()) }
                            .padding(horizontal = 12.dp),
                        color = if (hasChanges) System.red500 else TextColors.weak,
                        style = RunwayTypography.body2
                    )
                }
            )
            HorizontalDivider(color = RunwayColors.baseGreyBlue50)

            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // When the text is empty, the placeholder already shows this string. The caption
                // label appears above the field only once something has been typed.
                if (text.isNotEmpty()) {
                    Text(text = stringResource(R.string.about_you), color = TextColors.weak, style = RunwayTypography.caption2)
                    Spacer(modifier = Modifier.height(4.dp))
                }

                // The length check in `onValueChange` is the only place `MAX_CHARACTERS` is
                // enforced. When it fails, the old `TextFieldValue`, selection included, stays
                // unchanged.
                OutlinedTextField(
                    value = textFieldState,
                    onValueChange = { newValue ->
                        if (newValue.text.length <= MAX_CHARACTERS) textFieldState = newValue
                    },
                    modifier = Modifier.fillMaxWidth().height(160.dp).focusRequester(focusRequester),
                    placeholder = {
                        Text(text = stringResource(R.string.about_you), color = TextColors.weak, style = RunwayTypography.body2)
                    },
                    maxLines = 5,
                    colors = OutlinedTextFieldDefaults.colors(
                        cursorColor = TextColors.Link.default,
                        focusedBorderColor = TextColors.stronger
                    )
                )

                Spacer(modifier = Modifier.height(4.dp))

                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The weighted spacer takes up the free width and pushes the counter to the
                    // end of the row.
                    Spacer(modifier = Modifier.weight(1f))
                    if (text.isNotEmpty()) {
                        // Counts the untrimmed text, so trailing spaces count too. "Hello " shows
                        // 6/150.
                        Text(text = "${text.length}/${MAX_CHARACTERS}", color = TextColors.weak, style = RunwayTypography.caption2)
                    }
                }
            }
        }
    }
}
