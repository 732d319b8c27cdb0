/*
 * Renders a search-suggestions panel from a SuggestionsVM: it collects the suggestion list and an
 * updating flag from the view model's flows, then shows a bold heading and, below it, either a
 * loading indicator or a scrollable list of suggestions. Tapping an entry that has an objectId
 * sends that id to the view model's onSuggestionClick and then clears focus. While an update runs,
 * the loading indicator replaces the list, so a stale list is never shown beside it.
 */
package com.cyrorio.liketoknowit.compose.suggestions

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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.loading.LoadingComposable
import com.cyrorio.liketoknowit.compose.suggestions.viewmodels.SuggestionsVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior

@Composable
fun SuggestionsComposable(state: SuggestionsVM) {
    // Both flows are collected only while the lifecycle is at least STARTED, and each new emission
    // recomposes this function, so the branch below always reflects the latest pair of values.
    val suggestions by state.suggestions.dataStateFlow.collectAsStateWithLifecycle()
    val isUpdating by state.suggestions.updatingDataFlow.collectAsStateWithLifecycle()
    // Read here during composition because a CompositionLocal cannot be read inside the
    // non-composable clickable lambda further down.
    val manager = LocalFocusManager.current

    LtkTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier
                    .padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 20.dp)
                    .fillMaxWidth()
                    .wrapContentHeight(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = if (!state.showNoPosts) {
                        stringResource(id = R.string.related_searches)
                    } else {
                        stringResource(id = R.string.other_searches_to_try)
                    }, modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold
                )
            }
            // The updating flag takes precedence over data; when it is false and the list is
            // empty, nothing is drawn under the heading.
            if (isUpdating) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    LoadingComposable()
                }
            } else if (suggestions.isNotEmpty()) {
                LazyColumn(
                    modifier = Modifier
                        .background(Color.White)
                        .UiTracking("suggestions_container", "Suggestions Container")
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    flingBehavior = maxScrollFlingBehavior()
                ) {
                    // Items are addressed by index into the current list snapshot, so a new
                    // emission replaces every row rather than merging.
                    items(suggestions.size) { index ->
                        val suggestion = suggestions[index]
                        Row(
                            modifier = Modifier
                                .padding(
                                    start = 10.dp,
                                    top = 5.dp,
                                    end = 10.dp,
                                    bottom = 5.dp
                                )
                                .clickable {
                                    // An entry with a null objectId ignores taps, and focus stays
                                    // where it was.
                                    suggestion.objectId?.let { objectId ->
                                        state.onSuggestionClick(objectId)
                                        // Runs after the callback, so the view model sees the
                                        // click before any focused field loses focus.
                                        manager.clearFocus()
                                    }
                                }
                                .wrapContentSize(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A null objectId still produces a padded but empty row, because only
                            // the Row's contents depend on this check.
                            suggestion.objectId?.let {
                                Text(
                                    text = it,
                                    modifier = Modifier
                                        .wrapContentHeight()
                                        .weight(1f)
                                )
                                // The trailing arrow is drawn only together with the text, so it
                                // never appears on an empty row.
                                Image(
                                    painter = painterResource(
                                        R.drawable.ic_baseline_call_made_24
                                    ), contentDescription = ""
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
