package com.cyrorio.liketoknowit.compose.favoriteposts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.following.ShowHero
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Added to the loader's own size to form the box height, so the box is 16dp taller than the
 * loader.
 */
private const val FAVORITE_POSTS_LOADER_PADDING_DP = 16
/**
 * Bottom inset inside the box; with BottomCenter alignment the loader sits 12dp above the box's
 * bottom edge.
 */
private val FAVORITE_POSTS_LOADER_BOTTOM_OFFSET = 12.dp

// Shows the hero card for the post at [index]; nothing is drawn while that post is not loaded.
@Composable
private fun ShowHeroComposable(state: FavoritePostsVM, videoHost: IVideoContent, index: Int, width: Dp) {
    // Both lists are read with getOrNull, so an index past the end draws nothing instead of
    // throwing.
    state.fetchPosts.ltkHeroImageStates.getOrNull(index)?.postV3?.let { postV3State ->
        ShowHero(
            state.fetchPosts.ltkHeroImageStates.getOrNull(index)?.ltkHeroImageState?.value,
            videoHost.videoContent,
            null,
            index,
            postV3State.value,
            width,
            2,
            showCreatorInfo = false,
        )
    }
}

/**
 * Bottom-of-list loader whose height follows staticLoaderState.loaderSize; for a 48dp loader the
 * box is 64dp tall.
 */
@Composable
fun FavoritePostsBottomLoader(state: FavoritePostsVM) {
    Box(
        modifier = Modifier
            .UiTracking(
                "loader",
                elementType = "Loader",
                elementName = "Loader",
                screenName = "FavoritePostsScreen",
            )
            .fillMaxWidth()
            .height(
                state.staticLoaderState.loaderSize +
                    FAVORITE_POSTS_LOADER_PADDING_DP.dp
            )
            .background(Color.Transparent)
            .padding(
                bottom = FAVORITE_POSTS_LOADER_BOTTOM_OFFSET
            ),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Sized and spaced by the enclosing box; the same state object drives both.
        LoaderComposable(state.staticLoaderState)
    }
}
