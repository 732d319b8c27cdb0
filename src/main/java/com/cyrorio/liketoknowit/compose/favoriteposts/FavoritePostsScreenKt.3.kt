package com.cyrorio.liketoknowit.compose.favoriteposts

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.profile.ProfileComposable
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM

@Composable
private fun PostsGridItemComposable(
    state: FavoritePostsVM,
    idx: Int,
    isExtendedList: Boolean = false,
    lookups: FavoritePostsHeroLookups = rememberFavoritePostsHeroLookups(state),
) {
    val ltkHeroImageStates = lookups.ltkHeroImageStates
    val ltkHeroImageStateById = lookups.ltkHeroImageStateById
    // Fires the list event once per index
    remember(idx) { Eventing.listEvent(idx, state.fetchPosts.ltkHeroImageStates.size) }
    val ltkHeroImageState = state.fetchPosts.ltkHeroImageStates.getOrNull(idx)
    // A missing publisher pairing renders nothing for this index, even if a hero image state
    // exists.
    val ltkWithPublisher = state.ltksWithPublisher.getOrNull(idx) ?: return
    val postV3LikesCount =
        remember(
            ltkHeroImageState,
            isExtendedList,
        ) {
            // Likes are only observed on the extended list; elsewhere no flow is collected and the
            // count passed on is 0.
            if (isExtendedList && ltkHeroImageState != null) {
                ltkHeroImageState.postV3.value.likesCount
            } else {
                null
            }
        }
    // When no live like count flow exists, a constant zero state stands in so the value read below
    // is always an Int; it is only used when isExtendedList is true.
    val liveLikesCount = postV3LikesCount?.collectAsStateWithLifecycle() ?: remember(idx) { mutableStateOf(0) }
    StaggeredGridLtkItemInPostsComposable(
        ltkWithPublisher = ltkWithPublisher,
        allHeroes = ltkHeroImageStates,
        ltkHeroImageStateById = ltkHeroImageStateById,
        delegate = state.delegate,
        heroIndex = idx,
        isProfileScreenType = isExtendedList,
        likesCount = if (isExtendedList) liveLikesCount.value else 0,
        viewModel = if (isExtendedList) ltkHeroImageState?.postV3 else null,
        publicProfileLikesListScreen = isExtendedList,
        likeLtkDelegate = if (isExtendedList && state.publicProfileLikesUserId.isNullOrBlank()) state else null,
    )
}

@Composable
private fun PostsListItemComposable(
    state: FavoritePostsVM,
    content: IVideoContent,
    idx: Int,
) {
    // Keyed on idx, so the list event fires once per index shown rather than on every
    // recomposition.
    remember(idx) { Eventing.listEvent(idx, state.fetchPosts.ltkHeroImageStates.size) }

    BoxWithConstraints {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            val ltkWithPublisher = state.ltksWithPublisher.getOrNull(idx)
            val publisher = ltkWithPublisher?.publisher
            if (publisher != null) {
                // The profile view model is remembered without keys, so it keeps the first
                // publisher seen at this slot even if the publisher for idx later changes.
                val profileState =
                    remember {
                        mutableStateOf(
                            ProfileVM(
                                id = publisher.profile.id,
                                followButtonViewModel =
                                    FollowButtonVM.create(
                                        publisherId = publisher.profile.id,
                                        delegate = state.delegate,
                                        publisherState = mutableStateOf(publisher),
                                    ),
                            ),
                        )
                    }
                ProfileComposable(profileState)
            }

            ShowHeroComposable(
                followingViewModel = state,
                content = content,
                idx = idx,
                imageWidth = maxWidth,
            )

            Spacer(Modifier.height(32.dp))
        }
    }
}
