/*
 * Renders a horizontally scrolling row of tabs from a CustomTabsVM. Each tab is drawn by
 * CustomTabComposable, which gets the shared onTapSelect callback. A tap first calls the view
 * model's onTabSelect listener, then clears every tab's selected flag and sets the tapped one, so
 * after a tap only that tab is selected. Selection lives in each tab's MutableState, so changing
 * it recomposes the affected tabs. A preview fills a view model with four sample tabs.
 */
package com.cyrorio.liketoknowit.customcontrols.customtabs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.tooling.preview.Preview

import com.cyrorio.liketoknowit.basecontrols.customtab.CustomTabComposable
import com.cyrorio.liketoknowit.basecontrols.customtab.CustomTabVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun CustomTabsComposable(customTabs: CustomTabsVM) {

    // Notifies the listener, then marks only the tapped tab as selected
    val onTapSelect: (MutableState<CustomTabVM>) -> Unit = { tab ->
        customTabs.onTabSelect.invoke(0, tab)
        for (item in customTabs.tabs) {
            // The tapped tab is in this list too, so it is cleared here and must be set
            // afterwards; reversing the order would leave nothing selected.
            item.value.selected.value = false
        }
        tab.value.selected.value = true
    }

    LtkTheme {
        Box(contentAlignment = Alignment.TopStart) {
            BoxWithConstraints {
                // Remembered so the row's scroll position survives recomposition.
                val state = rememberLazyListState()
                LazyRow(
                    state = state,
                    content = {
                        itemsIndexed(customTabs.tabs) { index, tab ->
                            CustomTabComposable(tab, onTapSelect)
                        }
                    }
                )
            }
        }
    }
}

@Preview
@Composable
fun CustomTabsComposablePreview() {

    val customTabsVM = CustomTabsVM()
    // A no-op listener; the preview only shows the tabs.
    customTabsVM.onTabSelect = { index, tab -> }
    val item1 = remember { mutableStateOf(CustomTabVM(mutableStateOf("Following"), mutableStateOf(true))) }
    customTabsVM.tabs.add(item1)
    val item2 = remember { mutableStateOf(CustomTabVM(mutableStateOf("For You"), showHighlight = mutableStateOf(true))) }
    customTabsVM.tabs.add(item2)
    val item3 = remember { mutableStateOf(CustomTabVM(mutableStateOf("Trending"), mutableStateOf(false))) }
    customTabsVM.tabs.add(item3)
    val item4 = remember { mutableStateOf(CustomTabVM(mutableStateOf("Recently Joined"), mutableStateOf(false))) }
    customTabsVM.tabs.add(item4)

    CustomTabsComposable(customTabsVM)
    
}
