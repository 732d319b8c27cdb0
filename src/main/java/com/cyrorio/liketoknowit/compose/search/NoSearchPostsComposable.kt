/*
 * Shows a bold empty-results message above the query. The query is read from the search flow's UI
 * state rather than passed in.
 */
package com.cyrorio.liketoknowit.compose.search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.search.viewmodels.NoSearchPostsVM

/** Tells that the submitted search found no posts, with the query that was searched. */
@Composable
fun NoSearchPostsComposable(vm: NoSearchPostsVM) {
    // The delegated state recomposes the text whenever searchText changes, and collection pauses
    // below STARTED.
    val searchText by vm.searchFlow.searchUiFlow.searchText.collectAsStateWithLifecycle()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 10.dp, top = 20.dp, end = 10.dp, bottom = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = stringResource(id = R.string.search_no_results_found), fontWeight = FontWeight.Bold)
        Text(text = searchText)
    }
}
