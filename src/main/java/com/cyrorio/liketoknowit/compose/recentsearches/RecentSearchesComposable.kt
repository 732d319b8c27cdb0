/*
 * Shows recent search terms from a RecentSearchesVM as a header row with a clear button, followed
 * by either a loading indicator or a list of tappable terms. The view model's recentSearches data
 * and updating flows are collected as lifecycle-aware state, so the column recomposes whenever
 * either one emits. Taps go back to the view model: the clear button calls recentSearches.clear,
 * and a row tap calls onRecentSearchClick. The preview seeds SearchFlow with a decoded JSON list
 * before building the screen around it.
 */
package com.cyrorio.liketoknowit.compose.recentsearches

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonStyle
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.loading.LoadingComposable
import com.cyrorio.liketoknowit.compose.recentsearches.viewmodels.RecentSearchesVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior

import common.format

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

import models.flows.searchflow.SearchFlow

@Composable
fun RecentSearchesComposable(state: RecentSearchesVM) {
    // Collecting with the lifecycle stops reading the flow while the owner is below its active
    // state.
    val searches by state.recentSearches.dataStateFlow.collectAsStateWithLifecycle()
    val isUpdating by state.recentSearches.updatingDataFlow.collectAsStateWithLifecycle()
    // The focus manager is read here in composable scope because the clickable lambda below is not
    // composable and cannot read composition locals itself.
    val manager = LocalFocusManager.current
    LtkTheme(false) {
        Column(
            modifier = Modifier.fillMaxWidth().wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.padding(start = 10.dp, end = 10.dp).fillMaxWidth().wrapContentHeight(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // When showNoPosts is true, the header uses the other_searches_to_try text instead
                // of recent_searches; the list below stays the same.
                Text(
                    stringResource(if (!state.showNoPosts) R.string.recent_searches else R.string.other_searches_to_try),
                    Modifier.weight(1f),
                    fontWeight = FontWeight.Bold
                )

                LTKButton(
                    stringResource(R.string.clear),
                    modifier = Modifier.UiTracking("btn_clear_recent_searches", "Clear Recent Searches Button").wrapContentSize(),
                    style = LTKButtonStyle.NeutralWeak,
                    onClick = {
                        state.recentSearches.clear()
                    },
                )
            }

            // Loading takes priority over the list. When nothing is updating and the list is
            // empty, only the header row and clear button are drawn.
            if (isUpdating) {
                Row(
                    modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    LoadingComposable()
                }
            } else if (searches.isNotEmpty()) {
                val flingBehavior = maxScrollFlingBehavior()
                LazyColumn(
                    modifier = Modifier.background(Color.White).fillMaxWidth().wrapContentHeight(),
                    flingBehavior = flingBehavior
                ) {
                    // Items are keyed by position, so the index feeds the tracking id. For
                    // example, the second term "test 2" gets "lbl_recent_search_index_1".
                    items(searches.size) { rowIndex ->
                        val title = searches[rowIndex]
                        Row(
                            modifier = Modifier
                                .UiTracking("lbl_recent_search_index_$rowIndex", "Recent Searches Label $title")
                                .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp)
                                .clickable {
                                    // The view model is notified before focus is cleared, so the
                                    // search runs and then the focused field loses focus.
                                    state.onRecentSearchClick(title)
                                    manager.clearFocus()
                                }.wrapContentSize(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(title, Modifier.wrapContentHeight().weight(1f))
                            Image(
                                painter = painterResource(R.drawable.ic_baseline_call_made_24),
                                contentDescription = ""
                            )
                        }
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun RecentSearchesPreview() {
    // Decodes the JSON array with the shared format into the list ["test 1", "test 2"].
    val list = format.decodeFromString(ListSerializer(String.serializer()), "[\"test 1\", \"test 2\"]")
    // The data is pushed into SearchFlow.recentSearchesFlow before the view model is built, and
    // the same SearchFlow object is then passed in as its searchFlow.
    SearchFlow.recentSearchesFlow.updateData(list)
    RecentSearchesComposable(RecentSearchesVM(searchFlow = SearchFlow, showNoPosts = false))
}
