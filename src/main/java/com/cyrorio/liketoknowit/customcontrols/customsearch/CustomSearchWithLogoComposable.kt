/*
 * Draws a one-row search bar: an optional back arrow, a logo shown only while the text field is
 * unfocused, a single-line text field with search and clear icons, and a Cancel button shown only
 * while focused. The typed text lives in remembered local state, and each edit is forwarded as a
 * plain string through onSearchChanged. Focus changes reported by the field set isFocused, which
 * swaps the logo for the Cancel button. The clear and Cancel actions both empty the local text.
 * Cancel also clears focus and reports an empty string, while clear reports only an event.
 */
package com.cyrorio.liketoknowit.customcontrols.customsearch

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Passing null for showBackArrow hides the arrow, and passing null or a blank placeholder falls
 * back to the string resource hint.
 */
@Composable
fun CustomSearchWithLogoComposable(
    onSearchChanged: (String) -> Unit,
    onEvent: ((SearchViewEventType) -> Unit)?,
    placeholder: MutableState<String>? = mutableStateOf(""),
    showBackArrow: MutableState<Boolean>? = mutableStateOf(false)
) {
    // The fallback hint shown when no usable placeholder is supplied.
    val defaultHint = stringResource(R.string.search_liketoknow_it)
    // Kept as a TextFieldValue rather than a String so the cursor and selection survive
    // recomposition; the text starts empty and is owned here, not by the caller.
    val searchValue = remember { mutableStateOf(TextFieldValue("")) }
    // Written only by onFocusChanged on the text field; it decides whether the logo or the Cancel
    // button is drawn.
    var isFocused by remember { mutableStateOf(false) }
    // Attached to the text field through the focusRequester modifier below.
    val focusRequester = remember { FocusRequester() }
    // Used by Done and Cancel to drop focus, which makes onFocusChanged set isFocused back to
    // false, restoring the logo and hiding Cancel.
    val focusManager = LocalFocusManager.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                colorResource(R.color.runway_base_white),
                shape = RectangleShape
            )
            .padding(5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // back arrow image if back arrow is enable
        if (showBackArrow != null)
            // Reading .value here subscribes this composable to the state, so changing it from
            // outside shows or hides the arrow.
            if (showBackArrow.value)
                Image(
                    painter = painterResource(R.drawable.ic_main_nav_back_arrow_vector),
                    contentDescription = "",
                    modifier = Modifier
                        .UiTracking("img_nav_back_arrow")
                        .run {
                            // Fixed 30dp height with ContentScale.Inside keeps the drawable from
                            // growing past the row height.
                            height(30.dp).align(Alignment.CenterVertically)
                                .padding(horizontal = 10.dp)
                        },
                    contentScale = ContentScale.Inside
                )
        // search logo image if search is not selected
        if (!isFocused) {
            // The logo and the Cancel button are never shown together, so gaining focus swaps one
            // for the other and the text field shifts accordingly.
            Image(
                painter = painterResource(R.drawable.ios_ic_icon_search_ltk_logo_3x_bright),
                contentDescription = "",
                modifier = Modifier
                    .UiTracking("img_search_ltk_logo_")
                    .run {
                        // The tint recolours the logo with the strong text colour resource
                        // regardless of the drawable's own colours.
                        height(30.dp).align(Alignment.CenterVertically)
                            .padding(horizontal = 10.dp)
                    },
                contentScale = ContentScale.Inside,
                colorFilter = ColorFilter.tint(
                    colorResource(id = R.color.runway_text_color_text_stronger))
            )
        }
        // search text field
        TextField(
            value = searchValue.value,
            onValueChange = remember(onSearchChanged) {
                { newValue: TextFieldValue ->
                    searchValue.value = newValue
                    // Only the text goes out; the caller never sees cursor or selection data.
                    onSearchChanged(newValue.text)
                }
            },
            modifier = Modifier
                .onFocusChanged { state ->
                    isFocused = state.isFocused
                }
                .clip(RoundedCornerShape(50.dp))
                .run {
                    // The row's Alignment.Top is overridden here so the field is centred
                    // vertically like the images.
                    padding(vertical = 0.dp)
                        .align(Alignment.CenterVertically)
                }
                .focusRequester(focusRequester),
            textStyle = TextStyle(
                color = Color.Black,
                fontSize = 18.sp
            ),
            placeholder = {
                Text(
                    text = if(placeholder != null && placeholder.value.isNotBlank()) placeholder.value else defaultHint,
                    modifier = Modifier
                        .UiTracking("lbl_placeholder")
                        .run {
                            // The text above uses placeholder.value only when it is non-null and
                            // not blank, so a value of spaces also falls back to defaultHint.
                            padding(vertical = 0.dp)
                        },
                    color = Color.LightGray
                )
            },
            leadingIcon = {
                Icon(
                    imageVector = Icons.Filled.Search,
                    contentDescription = ""
                )
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = remember(focusManager) {
                    {
                        // Done only removes focus; the typed text stays and onSearchChanged is not
                        // called again.
                        focusManager.clearFocus()
                    }
                }
            ),
            singleLine = true,
            shape = RectangleShape,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = colorResource(R.color.runway_base_white),
                focusedTextColor = Color.Black,
                cursorColor = TextColors.Link.default,
                focusedLeadingIconColor = Color.Black,
                focusedTrailingIconColor = Color.Black,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent
            ),
            trailingIcon = {
                if (searchValue.value != TextFieldValue("")) {
                    // The clear button exists only while the field is not an empty TextFieldValue,
                    // so it disappears as soon as the text is cleared.
                    IconButton(onClick = remember(onEvent) {
                        {
                            // Clearing here does not call onSearchChanged, so the caller learns of
                            // it only through CLEAR_CLICK_EVENT, and focus is kept.
                            searchValue.value = TextFieldValue("")
                            // onEvent may be null, in which case clearing is silent to the caller.
                            onEvent?.invoke(SearchViewEventType.CLEAR_CLICK_EVENT)
                        }
                    }) {
                        Icon(
                            imageVector = Icons.Filled.Clear,
                            contentDescription = "",
                            tint = Color.LightGray
                        )
                    }
                }
            }
        )
        // cancel search button on the right end
        if (isFocused)
            // Cancel resets everything: focus, local text, an event and an empty search string.
            TextButton(
                onClick = remember(focusManager, onEvent, onSearchChanged) {
                    {
                        // Clearing focus first flips isFocused, so this button is removed on the
                        // next recomposition.
                        focusManager.clearFocus()
                        searchValue.value = TextFieldValue("")
                        // The cancel event is sent before the empty search string, so a caller
                        // handling both sees them in that order.
                        onEvent?.invoke(SearchViewEventType.CANCEL_CLICK_EVENT)
                        // Unlike the clear button, Cancel does report the empty string to
                        // onSearchChanged.
                        onSearchChanged("")
                    }
                },
                modifier = Modifier
                    .UiTracking("btn_txt_cancel")
                    .run {
                        // wrapContentWidth keeps the button as narrow as its label, leaving the
                        // rest of the row to the text field.
                        wrapContentWidth().align(Alignment.CenterVertically)
                    }
            ) {
                // The label comes from the generic cancel string resource.
                Text(
                    text = stringResource(R.string.generic_cancel),
                    color = Color.Black
                )
            }
    }
}

/**
 * The preview relies on the default placeholder and showBackArrow, so it shows the resource hint
 * and no arrow.
 */
@Preview
@Composable
fun CustomSearchWithLogoComposablePreview(){
    // The no-op callbacks are remembered so the same lambda instances are passed on every preview
    // recomposition.
    val doNothingCallback: (String) -> Unit = remember { {} }
    val doNothingCallbackTwo: (SearchViewEventType) -> Unit = remember { {} }
    // Both callbacks ignore their input, so typing, clear and Cancel in the preview change only
    // the local state.
    CustomSearchWithLogoComposable(onSearchChanged = doNothingCallback, onEvent = doNothingCallbackTwo)
}
