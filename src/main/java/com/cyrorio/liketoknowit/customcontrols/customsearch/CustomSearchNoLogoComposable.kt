/*
 * Renders a full-width white search row: a single-line text field with a search icon, an X button
 * while any text is present, and a Cancel button while the field has focus. The typed text lives
 * only in remembered local state and flows outward: each edit is passed to onSearchChanged. Focus
 * changes, X taps and Cancel taps are reported as SearchViewEventType values through the optional
 * onEvent. Focus state also decides whether Cancel is drawn, so the row's layout changes each time
 * the field gains or loses focus.
 */
package com.cyrorio.liketoknowit.customcontrols.customsearch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * When onEvent is null, no events are reported. When placeholder is null or blank, the string
 * resource is shown instead.
 */
@Composable
fun CustomSearchNoLogoComposable(
    onSearchChanged: (text: String) -> Unit,
    onEvent: ((SearchViewEventType) -> Unit)?,
    placeholder: MutableState<String>? = mutableStateOf("")
) {
    val placeholderText: String = stringResource(id = R.string.search_by_keyword)
    // The field's text and selection are remembered here, so they survive recomposition. The
    // caller has no parameter to set them, only to observe them.
    val holder: MutableState<TextFieldValue> = remember { mutableStateOf(TextFieldValue("")) }
    // Mirrors the field's focus so that recomposition can add or remove the Cancel button.
    val hasFocus: MutableState<Boolean> = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    // Used by the Done key and by Cancel to drop focus. That focus loss reaches onFocusChanged
    // below, which sends LOST_FOCUS_EVENT.
    val focusManager: FocusManager = LocalFocusManager.current

    LtkTheme {

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Color.White,
                    shape = RectangleShape
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) gives the field all width left over after the Cancel button takes its
            // wrapped width.
            val modifier = Modifier
                .weight(1f)
                .onFocusChanged { focusState: FocusState ->
                    hasFocus.value = focusState.isFocused
                    // Every focus callback sends exactly one of the two focus events, matching the
                    // value just stored in hasFocus.
                    if (focusState.isFocused) {

                        onEvent?.invoke(SearchViewEventType.HAS_FOCUS_EVENT)
                    } else {
                        onEvent?.invoke(SearchViewEventType.LOST_FOCUS_EVENT)
                    }
                }
                .focusRequester(focusRequester)
                .background(
                    Color.White,
                    shape = RectangleShape
                )
            // Transparent indicator colours remove the underline TextField draws by default in
            // every state.
            val colors = TextFieldDefaults.colors(
                focusedTextColor = Color.Black,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
                focusedContainerColor = colorResource(id = R.color.runway_base_white),
                cursorColor = TextColors.Link.default,
                focusedLeadingIconColor = Color.Black,
                focusedTrailingIconColor = Color.Black

            )
            // Each edit first stores the new value, so the field shows it, then reports only its
            // text to the caller.
            TextField(
                value = holder.value,
                onValueChange = { newValue: TextFieldValue ->
                    holder.value = newValue
                    onSearchChanged(newValue.text)
                },
                modifier = modifier,
                textStyle = TextStyle(
                    color = Color.Black,
                    fontSize = 18.sp
                ),
                placeholder = {
                    Text(
                        modifier = Modifier.UiTracking("lbl_placeholder"),
                        text = if (placeholder?.value?.isNotBlank() == true) placeholder.value else placeholderText,
                        color = Color.LightGray
                    )

                },
                leadingIcon = {
                    Search()
                },
                trailingIcon = {
                    if (holder.value != TextFieldValue("")) {
                        // The X only appears once the value differs from an empty one. Tapping it
                        // empties the field but keeps focus and does not call onSearchChanged. The
                        // caller learns of the clearing only through CLEAR_CLICK_EVENT.
                        IconButton(
                            onClick = {
                                holder.value =
                                    TextFieldValue("") // Remove text from TextField when you press the 'X' icon

                                onEvent?.invoke(SearchViewEventType.CLEAR_CLICK_EVENT)

                            }
                        ) {
                            Clear()
                        }
                    }
                },
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = {
                    focusManager.clearFocus()
                }),
                singleLine = true,
                shape = RectangleShape, // The TextField has rounded corners top left and right by default
                colors = colors
            )
            // Shown only while focused. Focus is lost through Cancel itself or the Done key, and
            // then the button disappears on the next recomposition.
            if (hasFocus.value) {
                val buttonModifier = Modifier.UiTracking("btn_cancel").wrapContentWidth()
                // Focus is cleared before the text is reset. This produces LOST_FOCUS_EVENT ahead
                // of CANCEL_CLICK_EVENT, and the empty search text is reported last.
                TextButton(
                    onClick = {
                        focusManager.clearFocus()
                        holder.value = TextFieldValue("")

                        onEvent?.invoke(SearchViewEventType.CANCEL_CLICK_EVENT)

                        onSearchChanged("") // report the cleared search text
                    },
                    modifier = buttonModifier
                ) {
                    Text(
                        text = "Cancel",
                        color = colorResource(id = R.color.runway_fms_active)
                    )
                }
            }
        }
    }
}

/**
 * Preview with no-op callbacks and the default placeholder, so the string resource placeholder is
 * what renders.
 */
@Preview
@Composable
fun CustomSearchNoLogoComposablePreview() {
    CustomSearchNoLogoComposable(
        onSearchChanged = {},
        onEvent = {}
    )
}
