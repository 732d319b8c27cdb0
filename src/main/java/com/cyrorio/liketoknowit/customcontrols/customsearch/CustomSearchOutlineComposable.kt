/*
 * Renders a one-line search bar: a rounded text field with a search icon and a clear button,
 * followed by a tappable image. Typed text lives in local remembered state and is forwarded to
 * onSearchChanged on every edit. Focus changes and button taps reach the optional onEvent callback
 * as SearchViewEventType values. The placeholder shows the caller's state when it holds non-blank
 * text, otherwise a string resource. The keyboard's Done action drops focus, and the image also
 * empties the field and reports an empty query.
 */
package com.cyrorio.liketoknowit.customcontrols.customsearch

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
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

@Composable
fun CustomSearchOutlineComposable(
    onSearchChanged: (String) -> Unit,
    onEvent: ((SearchViewEventType) -> Unit)?,
    // Overrides the placeholder text; the default hint is used when null or blank.
    placeholder: MutableState<String>? = mutableStateOf(""),
) {
    // Fallback placeholder, resolved from resources on each composition and used whenever the
    // caller's placeholder is null, empty or whitespace.
    var searchHint = stringResource(id = R.string.search_by_keyword)

    // The field's only source of truth: the TextField shows exactly this value, so any change has
    // to be written here to appear on screen.
    val textState = remember { mutableStateOf(TextFieldValue("")) }
    val hasFocus = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    // Used by the Done key action and the end image to remove focus, which also triggers
    // LOST_FOCUS_EVENT through onFocusChanged.
    val focusManager = LocalFocusManager.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
    ) {
        // Takes all width left after the image is measured; the 1dp padding inside the clipped
        // light-grey background leaves a thin grey rim around the white field.
        Row(
            Modifier
                .clip(RoundedCornerShape(50.dp))
                .background(Color.LightGray)
                .weight(1f)
                .padding(1.dp, 1.dp, 1.dp, 1.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
        ) {
            // onValueChange stores the new value before forwarding only its text, so callers
            // receive plain strings while the field keeps cursor and selection.
            TextField(
                value = textState.value,
                onValueChange = {
                    textState.value = it
                    onSearchChanged(it.text)
                },
                modifier = Modifier
                    .clip(RoundedCornerShape(50.dp))
                    .fillMaxWidth()
                    .padding(0.dp)
                    .onFocusChanged { focusState: FocusState ->
                        hasFocus.value = focusState.isFocused
                        // onFocusChanged also runs once when the modifier is first attached, so a
                        // LOST_FOCUS_EVENT can arrive before the field was ever focused.
                        if (focusState.isFocused) {
                            onEvent?.invoke(SearchViewEventType.HAS_FOCUS_EVENT)
                        } else {
                            onEvent?.invoke(SearchViewEventType.LOST_FOCUS_EVENT)
                        }
                    }
                    .focusRequester(focusRequester)
                    .background(Color.White),
                textStyle = TextStyle(Color.Black, fontSize = 18.sp),
                placeholder = {
                    val title: String =
                        if (placeholder?.value.isNullOrBlank()) {
                            searchHint
                        } else {
                            // The blank check already ruled out null here; the elvis only
                            // satisfies the nullable type. For example, "Find looks" is shown as
                            // is, while "  " falls back to the hint.
                            placeholder?.value ?: searchHint
                        }
                    Text(
                        modifier = Modifier.UiTracking("lbl_placeholder"),
                        text=title,
                        color = Color.LightGray,
                    )
                },
                leadingIcon = {
                    Icon(imageVector = Icons.Default.Search, contentDescription = null)
                },
                trailingIcon = {
                    if (textState.value != TextFieldValue("")) {
                        // The button is shown only while the value differs from an empty
                        // TextFieldValue, i.e. once something has been typed. Tapping it empties
                        // the field and emits CLEAR_CLICK_EVENT; onSearchChanged is not called
                        // from this handler.
                        IconButton(onClick = {
                            textState.value = TextFieldValue("")
                            onEvent?.invoke(SearchViewEventType.CLEAR_CLICK_EVENT)
                        }) {
                            // Clear text Image
                            Icon(imageVector = Icons.Default.Clear, contentDescription = null)
                        }
                    }
                },
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = { focusManager.clearFocus() }
                ),
                singleLine = true,
                shape = RectangleShape,
                colors = TextFieldDefaults.colors(
                    focusedTextColor = Color.Black,
                    focusedContainerColor = colorResource(id = R.color.runway_base_white),
                    cursorColor = TextColors.Link.default,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent,
                    focusedLeadingIconColor = Color.Black,
                    focusedTrailingIconColor = Color.Black,
                )
            )
        }

        //filter by image
        Image(
            painter = painterResource(id = R.drawable.ic_button_filter_by),
            contentDescription = "",
            modifier = Modifier
                .UiTracking("img_filter_by_button")
                .wrapContentWidth()
                .clickable(onClick = {
                    focusManager.clearFocus()
                    textState.value = TextFieldValue("")
                    onEvent?.invoke(SearchViewEventType.CANCEL_CLICK_EVENT)
                    onSearchChanged("")
                })
                .align(Alignment.CenterVertically)
                .padding(5.dp, 0.dp, 5.dp, 0.dp)
            ,
        )
    }
}

/**
 * Preview with no-op callbacks; with no placeholder passed, the default empty state makes the
 * resource hint appear.
 */
@Preview
@Composable
fun CustomSearchOutlineComposablePreview() {
    // onEvent is given a lambda rather than null, so the optional-callback branches run as they
    // would in the app.
    CustomSearchOutlineComposable(
        onSearchChanged = {},
        onEvent = {}
    )
}
