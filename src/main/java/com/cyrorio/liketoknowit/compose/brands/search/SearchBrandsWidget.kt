/*
 * Draws a brand search bar: a rounded text field and, when the view model allows it, a cancel
 * button beside it, both reading and writing the mutable state fields of a SearchBrandsWidgetVM.
 * Each user action becomes a SearchViewEventType passed to onVMEvent: focus gain or loss, typing,
 * the keyboard search key, the clear icon and the cancel button. Focus runs through the
 * composition's FocusManager and a remembered FocusRequester. The hideKeyBoard flag works both
 * ways: focus loss in the field sets it to true, and while it is true the widget clears focus
 * whenever it recomposes.
 */
package com.cyrorio.liketoknowit.compose.brands.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.compose.brands.viewmodels.SearchBrandsWidgetVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType

@Composable
fun SearchBrandsWidget(state : SearchBrandsWidgetVM) {
    // Starts as true, so the first focus report that says the field is unfocused counts as a
    // change and runs the focus-loss path.
    val focused = remember {
        mutableStateOf(true)
    }
    // Remembered so the same requester stays attached to the text field across recompositions.
    val fr  = remember {
        FocusRequester()
    }
    val focusManager = LocalFocusManager.current //Focus manager needed by search box and cancel button

    LtkTheme {

        Row(modifier = Modifier
            .fillMaxWidth()
            .background(RunwayColors.baseWhite)
            .padding(0.dp, 0.dp, 0.dp, 16.dp)
            ,
            horizontalArrangement = Arrangement.Start, //Left side
            verticalAlignment = Alignment.Top
        ) {
            //Search Box
            SearchBox(
                focused = focused,
                vm = state,
                fr = fr,
                focusManager = focusManager)

            //Clear focus when the view model asks for the keyboard to be hidden
            if(state.hideKeyBoard.value){
                // Runs during composition on every pass while the flag is true. Regaining focus in
                // SearchBox resets the flag to false, which ends this.
                focusManager.clearFocus()
            }

            //Cancel Button, only shown when the view model makes it visible
            if(state.isCancelButtonVisible.value) {
                // CancelButton is a RowScope extension, so it can only be called inside this Row,
                // where it uses align.
                CancelButton(vm = state, focusManager = focusManager)
            }
        }
    }
}

/**
 * The field takes all row width left over by the cancel button through weight(1f). It holds no
 * text state of its own: it shows vm.text and sends every change back through the view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RowScope.SearchBox(focused: MutableState<Boolean>,vm : SearchBrandsWidgetVM,fr : FocusRequester,focusManager : FocusManager
){
    val rounded25 = RoundedCornerShape(25.dp)
    val border1 = BorderStroke(1.dp, RunwayColors.baseGreyBlue50)
    TextField(
        modifier = Modifier
            .border(border1,rounded25)
            .background(RunwayColors.baseGreyBlue50, rounded25)
            .onFocusChanged {focusState ->
                if (focused.value != focusState.isFocused) {
                    focused.value = focusState.isFocused
                    if (focused.value){
                        // Moves the cursor to the end of the text on focus, so "nike" gets a
                        // collapsed selection at TextRange(4).
                        vm.text.value = vm.text.value.copy(selection = TextRange(vm.text.value.text.length))
                        vm.hideKeyBoard.value = false
                        vm.onVMEvent(SearchViewEventType.HAS_FOCUS_EVENT)
                    }else{
                        // Setting this makes SearchBrandsWidget call clearFocus on recomposition
                        // until focus is regained.
                        vm.hideKeyBoard.value = true
                        vm.onVMEvent(SearchViewEventType.LOST_FOCUS_EVENT)
                    }
                }
            }
            .widthIn(1.dp, Dp.Infinity) //Set a dummy min width
            .height(50.dp)
            .weight(1f)
            .focusRequester(fr) //Requester to attach to the focus
            .UiTracking("txt_brand_search_field")
            ,
        value = vm.text.value,
        onValueChange = {newQuery ->
            val currentQuery = vm.text.value.text
            val noSearch = KotlinExtensions.eq(currentQuery, newQuery.text)
            if (!noSearch) {
                // While ignoreTextChange is set, an edit that changes the text is dropped: vm.text
                // keeps its old value and no event is sent.
                if (!vm.ignoreTextChange) {
                    onIncrementalSearch(vm, newQuery)
                }
            } else {
                // The text is judged equal, so only the selection or composition changed. The
                // value is stored so that cursor moves still show, but no search event is sent.
                vm.text.value = newQuery
            }
        },
        textStyle = ltkThemeTypography.bodySmall.mergeFontSize(defaultTextSize),
        leadingIcon = { DrawSearchIcon() },
        trailingIcon = {
            if(focused.value && vm.text.value.text.isNotEmpty()) {
                // Shown only while the field is focused and holds text.
                DrawClearButton(vm = vm)
            }
        } ,
        placeholder = { DrawHint(vm = vm) }, //Hint
        shape = rounded25,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = {
                onSearch(vm,focusManager)
            }),

        singleLine = true, //Single line input
        colors = TextFieldDefaults.colors(
            focusedTextColor = TextColors.stronger,
            focusedContainerColor = RunwayColors.baseGreyBlue50,
            unfocusedContainerColor = RunwayColors.baseGreyBlue50,
            cursorColor = TextColors.Link.default,
            focusedIndicatorColor = RunwayColors.baseWhite,
            unfocusedIndicatorColor = RunwayColors.baseWhite,
            disabledIndicatorColor = RunwayColors.baseWhite
        ),
    )
}

/**
 * The submit event is sent before focus is cleared, so it comes ahead of the LOST_FOCUS_EVENT that
 * the focus loss then triggers in SearchBox.
 */
private fun onSearch(vm : SearchBrandsWidgetVM, focusManager: FocusManager) {
    vm.onVMEvent(SearchViewEventType.SEARCH_SUBMIT_EVENT)
    focusManager.clearFocus()
}

//Incremental search
private fun onIncrementalSearch(
    vm: SearchBrandsWidgetVM,
    newText: TextFieldValue
) {
    // The text is stored before the event is sent, so the view model sees the new text when it
    // handles SEARCH_CHANGED_EVENT.
    vm.text.value = newText
    vm.onVMEvent(SearchViewEventType.SEARCH_CHANGED_EVENT)
}

@Composable
fun DrawSearchIcon() {
    // The content description is null, so accessibility services treat the icon as decoration.
    Icon(
        painter = painterResource(id = R.drawable.ic_search_global),
        null,
        modifier = Modifier
            .UiTracking("img_loading")
            .size(18.dp) ,
        tint = TextColors.weak
    )
}

@Composable
private fun DrawClearButton(vm : SearchBrandsWidgetVM){
    IconButton( modifier = Modifier.UiTracking("btn_img_focused_text"),
        onClick = {
            vm.text.value = vm.text.value.copy("")
            vm.onVMEvent(SearchViewEventType.CLEAR_CLICK_EVENT)
        }) {
        Icon(
            modifier = Modifier.UiTracking("btn_img_clear_text"),
            painter = painterResource(id = R.drawable.ic_clear_close) ,
            contentDescription = null)
    }

}
//Search hint
@Composable
private fun DrawHint(vm : SearchBrandsWidgetVM) {
    // A hint the view model set beforehand is kept. An empty hint is replaced with the string
    // resource, and the result is written back into the view model, so later compositions skip the
    // lookup.
    if(vm.searchHint.value.isEmpty()) {
        vm.searchHint.value = stringResource(id = R.string.search_brands)
    }
    // One line with an ellipsis, so a long hint cannot grow the 50.dp field.
    Text(
        modifier = Modifier.UiTracking("lbl_search_hint",vm.searchHint.value),
        text =  vm.searchHint.value,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = ltkThemeTypography.bodyMedium.mergeFontFamily(appFontFamily).mergeFontSize(defaultTextSize).mergeColor(TextColors.weak)
    )
}

@Composable
private fun RowScope.CancelButton(vm : SearchBrandsWidgetVM,focusManager: FocusManager) {
    // Clears both the text shown in the field and searchQuery, sends CANCEL_CLICK_EVENT, and only
    // then clears focus. That focus loss also reaches SearchBox's listener, which sets
    // hideKeyBoard and sends LOST_FOCUS_EVENT.
    LTKButton (
        modifier = Modifier
            .UiTracking("btn_txt_cancel")
            .wrapContentWidth()
            .align(Alignment.CenterVertically)
        ,
        style = LTKButtonStyle.NeutralStrong,
        text = stringResource(id = R.string.cancel),
        onClick = {
            vm.text.value = vm.text.value.copy("")
            vm.searchQuery.value = ""
            vm.onVMEvent(SearchViewEventType.CANCEL_CLICK_EVENT)
            focusManager.clearFocus()
        }
    )
}
