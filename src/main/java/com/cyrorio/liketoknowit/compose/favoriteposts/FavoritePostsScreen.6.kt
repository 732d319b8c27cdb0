package com.cyrorio.liketoknowit.compose.favoriteposts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
private fun ShowDiscoverMoreCta(vm: FavoritePostsVM) {
    Row(
        modifier = Modifier.UiTracking(
            id = "discover_more_cta",
            sectionType = "CTA",
            elementType = "Row",
            screenName = "FavoritePostsScreen"
        ).padding(
            start = 16.dp,
            top = 20.dp,
            end = 16.dp
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // remember(vm) keeps the same onClick lambda across recompositions and builds a new one
        // only when the view model instance changes.
        LTKButton(
            label = stringResource(id = R.string.discover_more).uppercase(),
            onClick = remember(vm) {
                {
                    // The flag is set before the click handler runs, so the button is already
                    // disabled if a second tap lands before recomposition. The flag is shared with
                    // the explore-now button, so a click here disables both.
                    vm.exploreNowCTAClicked.value = true
                    vm.onExploreNowClick()
                }
            },
            modifier = Modifier.UiTracking(
                id = "discover_more_cta_btn",
                sectionType = "Button",
                elementType = "Button",
                screenName = "FavoritePostsScreen"
            ).fillMaxWidth().align(Alignment.CenterVertically),
            style = LTKButtonStyle.Primary,
            size = LTKButtonSize.Medium,
            enabled = !vm.exploreNowCTAClicked.value
        )
    }
}

@Composable
private fun ShowExploreNowCta(vm: FavoritePostsVM) {
    Row(
        modifier = Modifier.UiTracking(
            id = "explore_now_cta",
            sectionType = "CTA",
            elementType = "Row",
            screenName = "FavoritePostsScreen"
        ).padding(start = 40.dp, top = 20.dp, end = 40.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {

        LTKButton(
            label = stringResource(id = R.string.explore_now).uppercase(),
            onClick = remember(vm) {
                {
                    // This uses the same shared flag as the discover-more button. Once it is true,
                    // both buttons stay disabled until something outside this file resets it.
                    vm.exploreNowCTAClicked.value = true
                    vm.onExploreNowClick()
                }
            },
            modifier = Modifier.UiTracking(
                id = "explore_now_cta_btn",
                sectionType = "Button",
                elementType = "Button",
                screenName = "FavoritePostsScreen"
            ).fillMaxWidth().align(Alignment.CenterVertically),
            style = LTKButtonStyle.Primary,
            size = LTKButtonSize.Medium,
            enabled = !vm.exploreNowCTAClicked.value
        )
    }
}

@Composable
fun rememberFavoritePostsHeroLookups(
    state: FavoritePostsVM
): FavoritePostsHeroLookups {
    // Copying into a new list gives remember a key that compares by element. A changed set of
    // posts rebuilds the lookups.
    val items = state.fetchPosts.ltkHeroImageStates.toList()

    // Hero state values are read once per key. Later changes to ltkHeroImageState do not refresh
    // these lookups unless the item list itself changes.
    return remember(items) {
        val heroStates = items.map { post ->
            post.ltkHeroImageState.value
        }

        // Both lookups are keyed by the lowercased id; blank ids are skipped.
        FavoritePostsHeroLookups(
            items = items,
            heroStates = heroStates,
            heroStateByLtkId = heroStates.asSequence().mapNotNull { heroState ->
                val ltkId = heroState.ltkWithPublisher.value.ltk.id.takeIf { it.isNotBlank() }
                    ?.lowercase()
                // If two entries share an id after lowercasing, such as "AB1" and "ab1", toMap
                // keeps only the later one.
                ltkId?.let { it to heroState }
            }.toMap(),
            postById = items.asSequence().mapNotNull { postState ->
                postState.postV3.value.id
                    .takeIf(String::isNotBlank)
                    ?.lowercase()
                    ?.let { it to postState.postV3 }
            }.toMap()
        )
    }
}
