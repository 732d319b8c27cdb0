/*
 * Shows a row with a post's product count, its like count and a heart button that likes or unlikes
 * the post. The three values are copied into local Compose state on first composition. A tap
 * changes that state at once, records the new count in PostSavesCache, and then sends the like or
 * unlike to LtksRepository on a background scope. The row reads only its own state, so the counter
 * and heart update before any network response.
 */
package com.cyrorio.liketoknowit.compose.dynamiclandingpage

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.theme.sofiaProNormalFontFamily
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.likes.ui.PostSavesCache

import common.CoroutineScope

import kotlinx.coroutines.launch

import org.koin.compose.koinInject

@Composable
fun ProductLikeDetailRowComposable(
    postId: String,
    numberOfProducts: Int,
    likesCount: Int,
    hasLiked: Boolean,
) {
    // Both dependencies are resolved through Koin, and the click handler below is rebuilt only if
    // one of them or postId changes.
    val repository: LtksRepository = koinInject()
    val postSavesCache: PostSavesCache = koinInject()

    // These are seeded once from the parameters; while this composable stays in composition, later
    // values of likesCount, hasLiked and numberOfProducts are not read.
    val likeCount = remember { mutableIntStateOf(likesCount) }
    val liked = remember { mutableStateOf(hasLiked) }
    val productCount = remember { mutableIntStateOf(numberOfProducts) }

    key(likeCount) {
        // Optimistically toggles the like locally, then syncs it with the backend
        val onClick: () -> Unit = remember(postSavesCache, postId, repository) {
            {
                // The state is read when the tap happens, not when the lambda is built, so each
                // tap toggles from the current value. Example: liked false with count 3 gives
                // nextLiked true and count 4, while liked true with count 0 stays at 0 because the
                // decrement is floored at zero.
                val nextLiked = !liked.value
                val newCount = if (nextLiked) likeCount.intValue + 1
                else (likeCount.intValue - 1).coerceAtLeast(0)

                likeCount.intValue = newCount
                liked.value = nextLiked

                // The cache receives the same count and liked flag that the row now shows.
                postSavesCache.setOptimisticCount(postId, newCount, nextLiked)

                // The request runs on the IO scope so the click returns at once, and its result is
                // not read here.
                CoroutineScope.ioScope.launch {
                    if (nextLiked) {
                        repository.likePost(postId)
                    } else {
                        repository.unLikePost(postId)
                    }
                }
                Unit
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 5.dp, top = 5.dp, end = 5.dp, bottom = 5.dp)
                .UiTracking("row_product_like_detail"),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight gives this text the leftover width, which pushes the like count and heart
            // to the end of the row.
            Text(
                text = "${productCount.intValue} products",
                modifier = Modifier
                    .weight(1f)
                    .UiTracking("txt_product_count"),
                style = ltkThemeTypography.bodySmall.mergeFontFamily(sofiaProNormalFontFamily).mergeFontSize(smallTextSize)
            )
            Text(
                text = likeCount.intValue.toString(),
                modifier = Modifier
                    .wrapContentSize()
                    .padding(end = 8.dp)
                    .UiTracking("txt_like_count"),
                style = ltkThemeTypography.bodySmall.mergeFontFamily(sofiaProNormalFontFamily).mergeFontSize(smallTextSize)
            )
            // The 40dp clickable box gives a larger tap area than the 15dp heart inside it.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .UiTracking("btn_like_unlike")
                    .clickable(onClick = onClick),
                contentAlignment = Alignment.Center
            ) {

                // The drawable follows liked, so it switches as soon as the click handler flips
                // that state.
                Image(
                    painter = painterResource(
                        if (liked.value)
                            R.drawable.ic_heart_full_bright_vector
                        else
                            R.drawable.ic_heart_empty_like_vector
                    ),
                    contentDescription = "",
                    modifier = Modifier
                        .size(15.dp)
                )
            }
        }
    }
}
