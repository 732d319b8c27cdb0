/*
 * Draws a collapsible filter section from a FilterDropDownVM. A header row shows the title, a
 * subtitle that is visible only while collapsed, and an arrow whose tap calls the view model's
 * onExpandClick. When expanded, a single top item and then a scrolling list of the view model's
 * items appear below the header. The composable stores its remembered expanded, allSelected and
 * subHeader states into the view model's fields, so the view model and the UI read and write the
 * same state objects.
 */
package com.cyrorio.liketoknowit.customcontrols.filterdropdown

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.basecontrols.filterdropdownitem.FilterDropDownItemComposable
import com.cyrorio.liketoknowit.basecontrols.filterdropdownitem.FilterDropDownItemVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior

@Composable
fun FilterDropDownComposable(filterDropDown: FilterDropDownVM) {
    // remember returns the same state on every recomposition, so these assignments install one
    // shared state per composition rather than resetting it to false each time.
    filterDropDown.expanded = remember { mutableStateOf(false) }
    filterDropDown.allSelected = remember { mutableStateOf(false) }
    // The view model's current subtitle is read only on first composition to seed the remembered
    // state. Later recompositions keep that state object and ignore any value the field held
    // before.
    filterDropDown.subHeader = remember { mutableStateOf( filterDropDown.subHeader.value) }
    LtkTheme {
        Column {
            val source = remember { MutableInteractionSource() }
            // The row is clickable with no indication and an empty action, so taps on the title
            // area show no ripple and do nothing. Only the arrow box toggles the section.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .absolutePadding(left = 10.dp, right = 5.dp)
                    .clickable(
                        interactionSource = source, indication = null
                    ) { },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1F) gives the text column all the width the arrow box leaves, which
                // pushes the arrow to the end. The fixed 45dp height stops the row from jumping
                // when the subtitle is hidden.
                Column(
                    modifier = Modifier
                        .weight(1F)
                        .align(alignment = Alignment.CenterVertically)
                        .padding(10.dp)
                        .height(45.dp)
                ) {
                    Text(
                        text = filterDropDown.header,
                        color = Color.Black,
                        modifier = Modifier.UiTracking("lbl_header_text")
                            .fillMaxWidth()
                    )
                    // The subtitle appears only while collapsed, since the expanded list shows the
                    // choices directly.
                    if(!filterDropDown.expanded.value) {
                        Text(
                            text = filterDropDown.subHeader.value,
                            color = RunwayColors.baseGreyBlue50,
                            modifier = Modifier.UiTracking("lbl_sub_header_text").weight(1f)
                        )
                    }
                }
                val sourceArrow = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier.clickable(
                        interactionSource = sourceArrow, indication = null
                    ) { filterDropDown.onExpandClick() }
                        .align(Alignment.CenterVertically)
                ) {
                    // The arrow points up while expanded and down while collapsed. Both images
                    // share the same 40dp size and padding, so swapping them does not shift the
                    // layout.
                    if (filterDropDown.expanded.value) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_button_arrow_up),
                            modifier = Modifier.UiTracking("imb_arrow_up")
                                .align(Alignment.BottomEnd)
                                .padding(10.dp)
                                .width(40.dp)
                                .height(40.dp),
                            contentScale = ContentScale.Inside,
                            contentDescription = ""
                        )
                    } else {
                        Image(
                            painter = painterResource(id = R.drawable.ic_button_arrow_down),
                            modifier = Modifier.UiTracking("img_arrow_down")
                                .align(Alignment.BottomEnd)
                                .padding(10.dp)
                                .width(40.dp)
                                .height(40.dp),
                            contentScale = ContentScale.Inside,
                            contentDescription = ""
                        )
                    }
                }
            }


            // The item area is composed only while expanded. It leaves composition entirely when
            // collapsed, and the list's scroll position is created again on each expand.
            if(filterDropDown.expanded.value) {
                Column(
                    modifier = Modifier.absolutePadding(
                        left = 10.dp,
                        right = 10.dp)
                ) {
                    // remember captures the top item from the first time this branch composes.
                    // Reassigning filterDropDown.filterDropDownItem afterwards is not picked up
                    // while the branch stays composed.
                    FilterDropDownItemComposable(filterDropDownItem = remember { filterDropDown.filterDropDownItem })
                    Box {
                        Box {
                            LazyColumn(
                                state = rememberLazyListState(),
                                flingBehavior = maxScrollFlingBehavior(),
                            ) {
                                // The index is ignored. Each entry is passed unchanged to the item
                                // composable, and in the preview each entry is a MutableState
                                // holding an item view model.
                                itemsIndexed(filterDropDown.items) { _, item ->
                                    FilterDropDownItemComposable(filterDropDownItem = item)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
@Preview
fun FilterDropDownComposablePreview() {
    // The preview builds two identical entries, so it shows how duplicate names and ids render
    // together.
    val list = ArrayList<MutableState<FilterDropDownItemVM>>()
    list.add(remember { mutableStateOf(
        FilterDropDownItemVM(
            name = "Abercrombie & Fitch (US)",
            id = "AF"
        )
    ) })
    list.add(remember { mutableStateOf(
        FilterDropDownItemVM(
            name = "Abercrombie & Fitch (US)",
            id = "AF"
        )
    ) })
    FilterDropDownComposable(filterDropDown = remember {
        FilterDropDownVM(
            header = "Header",
            _subHeader = "All headers",
            items = list
        )
    })
}
