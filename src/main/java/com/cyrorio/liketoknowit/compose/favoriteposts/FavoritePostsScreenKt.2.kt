package com.cyrorio.liketoknowit.compose.favoriteposts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.lazystaggered.staggeredItemKey
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

// Grid and list item builders used by the favorites screen, their item keys and spans,
// and the skeleton placeholder shown before the first content appears.

// ════════════════════════════════════════════════════════════════════════════════
//  Annexe — items & contenu de la grille
// ════════════════════════════════════════════════════════════════════════════════

@Composable
private fun LazyStaggeredGridItemScope.gridItemContent(
    vm: FavoritePostsVM,
    lookups: FavoritePostsHeroLookups,
    index: Int,
) {
    // The false flag is passed positionally; its meaning is defined by PostsGridItemComposable.
    PostsGridItemComposable(vm, index, false, lookups)
}

/**
 * The key pairs the index with the post id, which is null when index is past the end of favs, so
 * out-of-range or id-less items still get a key.
 */
private fun gridItemKey(favs: List<LtkWithPublisher>, index: Int): Any =
    staggeredItemKey(index, favs.getOrNull(index)?.ltk?.id)

/**
 * FullLine makes every item span all lanes, so the staggered grid lays items out as a single
 * column whatever its lane count; index is ignored.
 */
private fun gridItemSpan(index: Int): StaggeredGridItemSpan =
    // Chaque élément occupe toute la largeur.
    StaggeredGridItemSpan.FullLine

@Composable
private fun LazyStaggeredGridItemScope.listItemContent(
    vm: FavoritePostsVM,
    video: IVideoContent,
    index: Int,
) = PostsListItemComposable(vm, video, index)

@Composable
private fun LazyStaggeredGridItemScope.discoverMoreItem(vm: FavoritePostsVM) = DiscoverMoreView(vm)

@Composable
private fun LazyStaggeredGridItemScope.emptyFavoritesItem(vm: FavoritePostsVM) = EmptyFavoritesView(vm)

@Composable
private fun FavoritePostsInitialSkeleton() {
    // The string labels this brush; skeleton blocks sharing one brush shimmer together instead of
    // each running its own animation.
    val shimmer = ltkSkeletonBrush("favorite_posts_initial_skeleton")
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RunwayColors.baseWhite)
            .padding(horizontal = 10.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        LtkSkeletonBlock(shimmer, Modifier.fillMaxWidth().height(42.dp))
        // Four rows of two blocks, about 4 × 220dp plus gaps, fill a typical screen below the 42dp
        // header block.
        repeat(4) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Uneven heights (220 vs 180) within each row mimic the staggered layout;
                // weight(1f) splits the row width equally minus the 10dp gap.
                LtkSkeletonBlock(shimmer, Modifier.weight(1f).height(220.dp))
                LtkSkeletonBlock(shimmer, Modifier.weight(1f).height(180.dp))
            }
        }
    }
}
