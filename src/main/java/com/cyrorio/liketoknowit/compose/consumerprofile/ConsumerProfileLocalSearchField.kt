/*
 * Two overloads draw the same rounded, single-line search field: a search icon, the text, a hint
 * while the text is empty, and a clear button while it is not. The first overload keeps its text
 * in a caller-owned MutableState and only clears focus on Done. The second reads and writes the
 * view model's text state and reports focus gain, text edits, search submit and clear to it as
 * SearchViewEventType values through onVMEvent. In both, the hint and the clear button are chosen
 * from the current text on each recomposition, so writing the text state is what switches between
 * them.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.search.viewmodels.ISearchPillVM
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType

/**
 * Search field component backed by a plain text state
 */
@Composable
fun ConsumerProfileLocalSearchField(
    textState: MutableState<TextFieldValue>,
    hint: String,
    modifier: Modifier = Modifier
) {
    // The focus manager is read during composition so that the onDone lambda can later remove
    // focus from the field.
    val focusManager = LocalFocusManager.current
    
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Every TextFieldValue the field produces, including cursor and selection moves, is
        // written back to textState as is, so the caller always holds exactly what is shown.
        BasicTextField(
            value = textState.value,
            onValueChange = { textState.value = it },
            modifier = Modifier
                .weight(1f)
                .height(36.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(RunwayColors.baseGreyBlue50),
            textStyle = TextStyle(
                color = com.galnerel.runway.foundations.TextColors.stronger,
                fontSize = 15.sp,
                fontFamily = com.cyrorio.liketoknowit.compose.theme.appFontFamily
            ),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = {
                    focusManager.clearFocus()
                }
            ),
            singleLine = true,
            cursorBrush = SolidColor(com.galnerel.runway.foundations.TextColors.stronger),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Search icon
                    Icon(
                        painter = painterResource(id = R.drawable.ic_search_global),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = com.galnerel.runway.foundations.TextColors.weak
                    )
                    
                    Spacer(modifier = Modifier.width(8.dp))
                    
                    // Text input area
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Show hint when text is empty
                        if (textState.value.text.isEmpty()) {
                            // The hint shares the Box with innerTextField at TopStart, so it sits
                            // where typed text begins. It disappears on the first typed character
                            // because this condition re-reads textState when it changes.
                            Text(
                                text = hint,
                                maxLines = 1,
                                style = TextStyle(
                                    color = com.galnerel.runway.foundations.TextColors.weak,
                                    fontSize = 15.sp,
                                    fontFamily = com.cyrorio.liketoknowit.compose.theme.appFontFamily
                                )
                            )
                        }
                        // The editable text itself is drawn here, and BasicTextField expects the
                        // decoration box to call it once. The icon, hint and clear button are only
                        // decoration around it.
                        innerTextField()
                    }
                    
                    // Clear button - only visible when there's text
                    if (textState.value.text.isNotEmpty()) {
                        // Clearing replaces the whole value with a fresh TextFieldValue, so the
                        // cursor also returns to the start. On the next recomposition the hint
                        // shows again and this button is removed.
                        IconButton(
                            onClick = { 
                                textState.value = TextFieldValue("")
                            },
                            modifier = Modifier.size(24.dp)
                        ) {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_search_x_graphite),
                                contentDescription = null,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                    }
                }
            }
        )
    }
}

/**
 * Search field composable that uses ISearchPillVM interface
 */
@Composable
fun ConsumerProfileLocalSearchField(
    state: ISearchPillVM,
    modifier: Modifier = Modifier,
    onFocusChanged: ((Boolean) -> Unit)? = null
) {
    // This is used by onSearch to drop focus after a submit.
    val focusManager = LocalFocusManager.current
    
    // Get the hint text from the view model, or use a default
    val hintText = state.searchHint.value.ifEmpty { 
        // The view model's hint wins unless it is empty. For example, a searchHint of "" shows the
        // string resource, while "Shoes" shows "Shoes". The value is computed once per composition
        // of this function and is shared by the hint Text below.
        stringResource(R.string.search_fashion_home_and_more) 
    }
    
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The shown value always comes from state.text, so a write the view model makes to that
        // state replaces what the user sees.
        BasicTextField(
            value = state.text.value,
            modifier = Modifier
                .weight(1f)
                .height(36.dp)
                .onFocusChanged {
                    // The caller's callback gets every focus change, both gained and lost, before
                    // any view model event is sent.
                    onFocusChanged?.invoke(it.isFocused)
                    if (it.isFocused) {
                        // Only gaining focus reaches the view model, so a loss of focus is visible
                        // only through the caller's callback.
                        state.onVMEvent(SearchViewEventType.HAS_FOCUS_EVENT)
                    }
                }
                .clip(RoundedCornerShape(10.dp))
                .background(RunwayColors.baseGreyBlue50),
            singleLine = true,
            textStyle = TextStyle(
                color = com.galnerel.runway.foundations.TextColors.stronger,
                fontSize = 15.sp,
                fontFamily = com.cyrorio.liketoknowit.compose.theme.appFontFamily
            ),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(
                onSearch = {
                    state.onVMEvent(SearchViewEventType.SEARCH_SUBMIT_EVENT)
                    focusManager.clearFocus()
                }
            ),
            onValueChange = {
                if (state.text.value.text != it.text && state.ignoreTextChange.not()) {
                    // Only text changes send an event to the view model: cursor or selection
                    // moves keep the old text and are stored below without one. Edits are
                    // dropped while ignoreTextChange is set, and the field keeps showing the
                    // view model's value.
                    state.text.value = it
                    // The event is sent after the new value is stored, so the view model reads the
                    // updated text when it handles it. For example, typing "s" after "dre" stores
                    // "dres" and then sends SEARCH_CHANGED_EVENT.
                    state.onVMEvent(SearchViewEventType.SEARCH_CHANGED_EVENT)
                } else if (state.text.value.text == it.text) {
                    // This branch checks equal text without looking at ignoreTextChange. Because
                    // of that, cursor and selection moves are still stored while text edits are
                    // being ignored.
                    state.text.value = it
                }
            },
            cursorBrush = SolidColor(com.galnerel.runway.foundations.TextColors.stronger),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Search icon
                    Icon(
                        painter = painterResource(id = R.drawable.ic_search_global),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = com.galnerel.runway.foundations.TextColors.weak
                    )
                    
                    Spacer(modifier = Modifier.width(8.dp))
                    
                    // Text input area
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Show hint when text is empty
                        if (state.text.value.text.isEmpty()) {
                            // The hint is drawn under the editable text in the same Box and is
                            // shown only while the view model's text is empty.
                            Text(
                                text = hintText,
                                maxLines = 1,
                                style = TextStyle(
                                    color = com.galnerel.runway.foundations.TextColors.weak,
                                    fontSize = 15.sp,
                                    fontFamily = com.cyrorio.liketoknowit.compose.theme.appFontFamily
                                )
                            )
                        }
                        // The editable text from the view model's state is drawn here, once, as
                        // BasicTextField expects.
                        innerTextField()
                    }
                    
                    // Clear button - only visible when there's text
                    if (state.text.value.text.isNotEmpty()) {
                        // The clear button writes the state directly instead of going through
                        // onValueChange, so ignoreTextChange does not block it. The empty text is
                        // stored before CLEAR_CLICK_EVENT is sent, so the view model sees "" when
                        // it handles the event. Using copy leaves the value's other fields as they
                        // were.
                        IconButton(
                            onClick = { 
                                state.text.value = state.text.value.copy(text = "")
                                state.onVMEvent(SearchViewEventType.CLEAR_CLICK_EVENT)
                            },
                            modifier = Modifier.size(24.dp)
                        ) {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_search_x_graphite),
                                contentDescription = null,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                    }
                }
            }
        )
    }
}
