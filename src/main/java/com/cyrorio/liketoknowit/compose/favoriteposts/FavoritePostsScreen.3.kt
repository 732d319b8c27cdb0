package com.cyrorio.liketoknowit.compose.favoriteposts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerProfileSelfEmptyState
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.defaultTitleSize
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeTextAlign
import com.cyrorio.liketoknowit.compose.theme.sofiaProSemiBoldFontFamily
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
private fun LazyItemScope.consumerProfileTabItemsContent(vm: FavoritePostsVM) {
    // A non-blank publicProfileLikesUserId means another user's likes are shown, so the peer empty
    // state is used instead of the self empty state with its explore button.
    if (vm.publicProfileLikesUserId.isNullOrBlank().not()) {
        PeerConsumerProfileEmptyPosts(vm.peerDisplayName)
    } else {
        val stringTitle = stringResource(id = R.string.consumer_profile_self_empty_title)
        val stringSubtitle = stringResource(id = R.string.consumer_profile_self_empty_posts_subtitle)
        val stringButtonText = stringResource(id = R.string.consumer_profile_self_empty_posts_button)
        ConsumerProfileSelfEmptyState(
            stringTitle,
            stringSubtitle,
            stringButtonText,
            {
                vm.onExploreNowClick()
            }
        )
    }
}

@Composable
fun LaunchedEffectRefresh(state: FavoritePostsVM) {
    // Refetch the first page when refreshKey1 changes and a refresh was requested
    LaunchedEffect(state.refreshKey1.value) {
        // The effect also restarts on recomposition with the same key, so comparing against
        // oldRefreshKey1 keeps one key change from triggering more than one fetch.
        if (state.oldRefreshKey1 != state.refreshKey1.value) {
            state.oldRefreshKey1 = state.refreshKey1.value
            if (state.refreshData) {
                state.isRefresh().value = true
                state.fetchData(true) {
                    state.refreshData = false
                    state.staticLoaderState.isLoaderVisible().value = false
                }
            }
        }
    }
}

fun fetchNextPagePostsIfNeeded(state: FavoritePostsVM) {
    // Guarding on isLoadingMore stops repeated scroll callbacks from starting overlapping page
    // fetches; the flag is set before fetchData so a second call in the same frame is also
    // rejected.
    if (state.isLoadingMore().value.not() && state.hasMoreLikesToPaginate()) {
        state.isLoadingMore().value = true
        // The completion callback clears every loading flag, including refresh state, because a
        // paginated fetch can finish while a pull-to-refresh indicator is still showing.
        state.fetchData(firstPage = false) {
            state.run {
                refreshData = false
                isRefresh().value = false
                isLoadingMore().value = false
                staticLoaderState.isLoaderVisible().value = false
            }
        }

        // track event for load more pagination
        Eventing.logEventAction(
            "/page/favorites/posts/paginate"
        )
    }
}

@Composable
private fun DiscoverMoreView(vm: FavoritePostsVM) {
    // Computed once per composition entry without keys, so toggling grid layout or loading more
    // posts does not change the padding until this view leaves and re-enters composition.
    val paddingTop = remember {
        // In grid layout fewer than 3 posts fill less than one row, so the larger 100.dp top
        // padding keeps the end message from sitting directly under a short grid.
        if (vm.followingHeaderVM.isGridLayout().value && vm.ltksWithPublisher.size < 3) {
            100.dp
        } else {
            32.dp
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .UiTracking(
                "empty_state_result_root",
                elementType = "CTA",
                composableName = "Column",
                screenName = "FavoritePostsScreen"
            )
            .background(color = RunwayColors.baseWhite)
            .padding(top = paddingTop, bottom = 120.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val stringTitle = stringResource(id = R.string.you_have_reached_the_end_of_your_likes)
        Text(
            text = stringTitle,
            modifier = Modifier
                .fillMaxWidth()
                .UiTracking(
                    "lbl_discover_more_header",
                    elementType = "CTA",
                    composableName = "Text",
                    screenName = "FavoritePostsScreen"
                )
                .align(Alignment.CenterHorizontally),
            style = defaultTextStyle()
                .mergeFontFamily(fontFamily = sofiaProSemiBoldFontFamily)
                .mergeFontSize(fontSize = defaultTitleSize)
                .mergeColor(color = TextColors.stronger)
                .mergeTextAlign(textAlign = TextAlign.Center)
        )

        ShowDiscoverMoreCta(vm)
    }
}
