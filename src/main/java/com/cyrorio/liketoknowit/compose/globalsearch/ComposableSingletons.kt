/*
 * Holds fixed composable lambdas for the global search screen, so each slot's content is created
 * once and the same instance is handed to every caller. Each value is a small piece of UI: a
 * full-size click-in skeleton, a back icon, a close icon, or a semibold 16sp section title. The
 * lambdas share one text style built from TextColors.stronger and appFontFamily. Their receiver
 * types limit where each can go: animated-visibility content, a staggered-grid item, or a lazy
 * list item.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.appFontFamily

object ComposableSingletons {
    /**
     * Internal, so these instances can be reached only from this module. Callers get the same
     * lambda object on every recomposition.
     */
    internal object GlobalSearchTabbedSurface {
        /**
         * The AnimatedVisibilityScope receiver lets this be passed directly as animated-visibility
         * content. The skeleton fills whatever size that content is given.
         */
        val clickInSkeletonLambda: @Composable (AnimatedVisibilityScope.() -> Unit) = {
            GlobalSearchClickInSkeleton(modifier = Modifier.fillMaxSize())
        }

        /**
         * The back arrow takes its accessibility label from a string resource, so screen readers
         * announce it. It is drawn at 24dp.
         */
        val backIconLambda: @Composable (() -> Unit) = {
            Icon(
                painter = painterResource(id = R.drawable.ic_main_nav_back_arrow_vector),
                contentDescription = stringResource(R.string.back),
                modifier = Modifier.size(24.dp),
                tint = TextColors.stronger,
            )
        }

        /**
         * With a null contentDescription, screen readers skip this icon. It is drawn at 16dp,
         * smaller than the 24dp back arrow.
         */
        val closeIconLambda: @Composable (() -> Unit) = {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = TextColors.stronger
            )
        }

        /**
         * A staggered-grid item header for the creators section, with 12dp padding on every side.
         */
        val matchingCreatorsHeaderLambda: @Composable LazyStaggeredGridItemScope.() -> Unit = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This Text is the Row's only child. SpaceBetween with one child places it at the
                // start edge, so the title sits left-aligned and is centred vertically.
                Text(
                    text = stringResource(R.string.matching_creators),
                    color = TextColors.stronger,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = appFontFamily,
                )
            }
        }

        /**
         * The posts header in the staggered grid. It has no wrapping Row, so its padding is
         * applied directly to the Text.
         */
        val matchingPostsLambda: @Composable LazyStaggeredGridItemScope.() -> Unit = {
            Text(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 12.dp),
                text = stringResource(R.string.matching_posts),
                color = TextColors.stronger,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = appFontFamily,
            )
        }

        /**
         * The brands title for lazy lists, with 16dp horizontal padding against the grid headers'
         * 12dp.
         */
        val matchingBrandsLambda: @Composable LazyItemScope.() -> Unit = {
            Text(
                text = stringResource(R.string.matching_brands),
                color = TextColors.stronger,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = appFontFamily,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
            )
        }

        /**
         * The creators title for lazy lists. It uses the same string as the grid header but 16dp
         * horizontal padding.
         */
        val matchingCreatorsLambda: @Composable LazyItemScope.() -> Unit = {
            Text(
                text = stringResource(R.string.matching_creators),
                color = TextColors.stronger,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = appFontFamily,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
            )
        }

        /**
         * Renders exactly what matchingBrandsLambda renders, using the same string, style and
         * padding.
         */
        val matchingBrandsItemLambda: @Composable LazyItemScope.() -> Unit = {
            Text(
                text = stringResource(R.string.matching_brands),
                color = TextColors.stronger,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = appFontFamily,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
            )
        }

        /**
         * Shows the ask-AI string as a plain title in the shared style, with no chip shape or
         * click handler.
         */
        val askAiChipLambda: @Composable LazyItemScope.() -> Unit = {
            Text(
                text = stringResource(R.string.gen_chat_discover_ask_ai_chip),
                color = TextColors.stronger,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = appFontFamily,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
            )
        }

        /**
         * The padding is uneven, 16dp above and 8dp below, which pulls the title closer to the
         * items that follow it.
         */
        val relatedSearchesLambda: @Composable LazyItemScope.() -> Unit = {
            Text(
                text = stringResource(R.string.related_searches),
                color = TextColors.stronger,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = appFontFamily,
                modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp)
            )
        }
    }
}
