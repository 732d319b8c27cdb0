/*
 * Keeps composable lambdas as properties of one object, so each is built once and the same
 * instance is passed on every recomposition. The skeleton lambda is gated by its Boolean, and each
 * image lambda ignores its String and draws a fixed vector drawable filling its space.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.cyrorio.liketoknowit.R

/**
 * Composable slot lambdas for the favorite posts screen, created once and
 * shared instead of being re-created on every recomposition.
 */
internal object ComposableSingletons {
    /**
     * When showSkeleton is false, nothing is emitted, so skeleton(false) draws no UI.
     */
    val skeleton: @Composable (showSkeleton: Boolean) -> Unit =
        { showSkeleton ->
            if (showSkeleton) FavoritePostsInitialSkeleton()
        }

    /**
     * The empty contentDescription gives the image no spoken label for accessibility services.
     */
    val heartEmptyIcon: @Composable (it: String) -> Unit =
        { _ ->
            Image(
                painter = painterResource(id = R.drawable.ic_heart_empty_like_vector),
                contentDescription = "",
                modifier = Modifier.fillMaxSize()
            )
        }

    /**
     * Draws the same drawable with the same modifier as heartEmptyIcon.
     */
    val heartEmptyIconAlt: @Composable (it: String) -> Unit =
        { _ ->
            Image(
                painter = painterResource(id = R.drawable.ic_heart_empty_like_vector),
                contentDescription = "",
                modifier = Modifier.fillMaxSize()
            )
        }

    val likedLtkEmptyIcon: @Composable (it: String) -> Unit =
        { _ ->
            Image(
                painter = painterResource(id = R.drawable.ic_liked_ltk_empty_dark_vector),
                contentDescription = "",
                modifier = Modifier.fillMaxSize()
            )
        }

    val searchIcon: @Composable (it: String) -> Unit =
        { _ ->
            Image(
                painter = painterResource(id = R.drawable.ic_search_icon_vector_dark_gray),
                contentDescription = "",
                modifier = Modifier.fillMaxSize()
            )
        }
}
