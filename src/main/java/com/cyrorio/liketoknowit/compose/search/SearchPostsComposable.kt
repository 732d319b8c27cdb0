/*
 * Renders a search results screen: a header with the match count above a two-column staggered grid
 * of posts, plus a loading indicator over the bottom of the grid while updates run. Batches
 * collected from the view model's search flow go through filterBlocked and are appended to the
 * view model's post list, and the grid redraws from that list. A batch that is a single item
 * flagged clearList instead empties the list and scrolls back to the top. Reaching the bottom of a
 * grid that holds posts asks the view model for more.
 */
package com.cyrorio.liketoknowit.compose.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.compose.lazystaggered.staggeredItemKey
import com.cyrorio.liketoknowit.compose.loading.LoadingComposable
import com.cyrorio.liketoknowit.compose.search.viewmodels.SearchPostsVM
import com.cyrorio.liketoknowit.compose.searchpostitem.SearchPostItemComposable
import com.cyrorio.liketoknowit.compose.searchpostitem.viewmodels.SearchPostItemVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.color_gray_lightestC
import com.cyrorio.liketoknowit.compose.theme.color_grey
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked

import kotlinx.coroutines.launch

@Composable
internal fun SearchPostsComposable(state: SearchPostsVM) {
    val totalCount = state.searchFlow.searchPostsListFlow.totalItemsCount.collectAsStateWithLifecycle()
    val listState = rememberLazyStaggeredGridState()
    val scope = rememberCoroutineScope()
    val posts = state.posts.collectAsStateWithLifecycle()
    // The key is a constant, so this collector starts once when the screen enters composition and
    // keeps running across recompositions until the screen leaves.
    LaunchedEffect(true) {
        state.searchFlow.searchPostsListFlow.dataStateFlow
            .collect {data ->
                if(data.size == 1 && data[0].clearList) {
                    // The scroll runs in its own coroutine, so clearPosts below runs right away
                    // and does not wait for the scroll to finish.
                    scope.launch {
                        listState.scrollToItem(0)
                    }
                    state.clearPosts()
                } else {
                    state.appendPosts(data.filterBlocked())
                }
            }
    }
    val configuration = LocalConfiguration.current
    // Each column gets half the screen width minus 20dp. For example, a 400dp wide screen gives
    // 200dp − 20dp = 180dp per post item.
    val ltkWidth = (configuration.screenWidthDp / 2).dp - 20.dp
    val updating = state.searchFlow.updatingDataFlow.collectAsStateWithLifecycle()
    with(KotlinExtensions) {
        // The emptiness check keeps loadMore from being requested while no posts are shown, for
        // example just after a reset cleared the list.
        listState.OnBottomReached { if(posts.value.isNotEmpty()) state.loadMore() }
    }
    LtkTheme {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                HorizontalDivider(
                    modifier = Modifier.padding(start = 5.dp, end = 5.dp),
                    thickness = 1.dp, color = color_gray_lightestC
                )
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(start = 10.dp, top = 10.dp, end = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(id = R.string.matching_posts),
                        modifier = Modifier.weight(1f).UiTracking("matching_posts_label", "Matching Posts"),
                        fontWeight = FontWeight.Bold
                    )
                    // The count is the collected total followed by a space and the localized
                    // suffix. Before the total flow emits, it shows that flow's initial value.
                    Text(
                        text = totalCount.value.toString() + " " + stringResource(id = R.string.search_post_matches),
                        modifier = Modifier.wrapContentSize().UiTracking("total_posts_count", "Total Post Count"),
                        color = color_grey,
                        fontSize = 12.sp
                    )
                }
                // weight(1f) gives the grid all the height left after the divider and the header
                // row. The spinner below overlays this same area.
                Box(modifier = Modifier.fillMaxWidth().weight(1f).padding(top = 5.dp, bottom = 5.dp)) {
                    LazyVerticalStaggeredGrid(
                        columns = StaggeredGridCells.Fixed(2),
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(start = 10.dp, top = 10.dp)
                            .align(Alignment.TopCenter),
                        state = listState,
                        verticalItemSpacing = 20.dp,
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        flingBehavior = maxScrollFlingBehavior()
                    ) {
                        // Item keys come from both the index and the post's objectId through
                        // staggeredItemKey. A new SearchPostItemVM is built each time an item
                        // recomposes, because it is not wrapped in remember.
                        itemsIndexed(
                            posts.value,
                            key = { index, post -> staggeredItemKey(index, post.objectId) }) { index, post ->
                            val itemVM = SearchPostItemVM(
                                post,
                                ltkWidth,
                                index
                            )
                            SearchPostItemComposable(state = itemVM)
                        }
                    }
                    // Loading Spinner For Updating Items
                    if (updating.value) {
                        // This box is declared after the grid inside the same Box, so it draws on
                        // top of the grid, pinned to its bottom edge, while updatingDataFlow is
                        // true.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color.Transparent)
                                .wrapContentHeight()
                                .align(Alignment.BottomCenter), contentAlignment = Alignment.Center
                        ) {
                            // The transparent background lets the posts underneath stay visible
                            // around the spinner.
                            LoadingComposable(background = Color.Transparent)
                        }
                    }
                }
            }
        }
    }
}
