/*
 * Shows a post's media as a horizontal carousel. Each page is either an inline video player or a
 * cropped network image, and a grey placeholder replaces a page that has no URL or whose image
 * fails to load. The carousel's height follows the first item's width-to-height ratio, kept within
 * fixed limits. A "current/total" badge appears only when there is more than one page. Only the
 * current page is told its video playback is active, and shouldShowStorytellingPager decides from
 * media counts whether the carousel is used.
 */
package com.cyrorio.liketoknowit.compose.postcard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.video.ui.InlineVideoPlayer

import models.MediaObject
import models.PostV3
import models.Profile
import models.flows.video.viewmodels.CreatorVideoVM

/**
 * Multi-page carousel for storytelling posts, built on Compose [HorizontalPager].
 */
@Composable
fun StorytellingPager(
    postV3: PostV3,
    consumableMedia: List<MediaObject>,
    videoContent: VideoContent,
    index: Int,
    modifier: Modifier = Modifier,
) {
    // The page count is read through a lambda, so the pager follows the list's current size, and
    // an empty list gives zero pages.
    val pagerState = rememberPagerState(pageCount = { consumableMedia.size })

    val postId = postV3.id
    val firstMediaId = consumableMedia.firstOrNull()?.id

    // Keyed on the post id and the first media id, so the ratio is recomputed only when these
    // change. For example, 1080x1350 gives 0.8, 400x1200 gives 0.333 which is clamped up to 0.5,
    // and a missing or zero dimension falls back to 0.8.
    val aspectRatio =
        remember(postId, firstMediaId) {
            val first = consumableMedia.firstOrNull()
            val w = first?.typeProperties?.width ?: 0
            val h = first?.typeProperties?.height ?: 0
            if (w > 0 && h > 0) {
                (w.toFloat() / h).coerceIn(MIN_PAGER_ASPECT, MAX_PAGER_ASPECT)
            } else {
                DEFAULT_PAGER_ASPECT
            }
        }

    // Clipping keeps cropped images and pages outside the viewport from drawing beyond the
    // fixed-ratio box.
    Box(
        modifier
            .fillMaxWidth()
            .aspectRatio(aspectRatio)
            .clipToBounds(),
        contentAlignment = Alignment.TopStart,
    ) {
        // One extra page on each side of the visible one stays composed, so a neighbouring image
        // or player already exists before the user swipes to it.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            beyondViewportPageCount = 1,
        ) { page ->
            val media = consumableMedia[page]
            // Packs the post index and the page into one number, so post 3, page 2 gives 3002. The
            // numbers stay distinct across posts only while a post has fewer than 1000 pages.
            val videoIndex = remember(postId, page) { index * 1000 + page }
            // Only a type exactly equal to "video" takes the video path, and every other value,
            // null included, is shown as an image.
            if (media.type == "video") {
                // The pre-composed neighbour pages get isCurrentPage false, so only the page the
                // pager reports as current has playback marked active.
                StorytellingVideoPage(
                    media = media,
                    postV3 = postV3,
                    index = videoIndex,
                    videoContent = videoContent,
                    isCurrentPage = pagerState.currentPage == page,
                )
            } else {
                StorytellingImagePage(media = media)
            }
        }
        // The badge is 1-based, so the second of three pages reads "2/3".
        if (consumableMedia.size > 1) {
            Text(
                text = "${pagerState.currentPage + 1}/${consumableMedia.size}",
                modifier =
                    Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = PAGE_COUNT_CORNER_DP.dp)
                        .background(
                            color = Color.Black.copy(alpha = PAGE_COUNT_BACKDROP_ALPHA),
                            shape = RoundedCornerShape(PAGE_COUNT_CORNER_DP.dp),
                        ).padding(horizontal = 10.dp, vertical = 4.dp),
                color = Color.White,
                style = ltkThemeTypography.bodySmall,
            )
        }
    }
}

@Composable
private fun StorytellingImagePage(media: MediaObject) {
    val url = media.mediaCdnUrl
    // With a null or blank URL, no load is attempted and the placeholder is shown.
    if (url.isNullOrBlank()) {
        StorytellingPagePlaceholder()
        return
    }
    // The flag is keyed on the URL, so a new URL clears an earlier failure. onError sets the flag,
    // and the next recomposition then shows the placeholder instead of the image.
    var failed by remember(url) { mutableStateOf(false) }
    if (failed) {
        StorytellingPagePlaceholder()
        return
    }
    AsyncImage(
        model = url,
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        onError = { failed = true },
        contentScale = ContentScale.Crop,
    )
}

@Composable
private fun StorytellingVideoPage(
    media: MediaObject,
    postV3: PostV3,
    index: Int,
    videoContent: VideoContent,
    isCurrentPage: Boolean,
) {
    val url = media.mediaCdnUrl
    if (url.isNullOrBlank()) {
        StorytellingPagePlaceholder()
        return
    }
    // The view model is kept per post and media id across recompositions. A post without a profile
    // gets a default Profile().
    val vm =
        remember(postV3.id, media.id) {
            CreatorVideoVM(
                postV3,
                postV3.profile ?: Profile(),
                media,
            )
        }
    InlineVideoPlayer(
        url = url,
        index = index,
        videoContent = videoContent,
        currentItem = vm,
        isPlaybackActive = isCurrentPage,
        resumePlaybackWhenActive = true,
    )
}

@Composable
private fun StorytellingPagePlaceholder() {
    Box(
        Modifier
            .fillMaxSize()
            .background(Color(PLACEHOLDER_GREY)),
    )
}

private const val PLACEHOLDER_GREY = 0xFFEDEDEDL
private const val DEFAULT_PAGER_ASPECT = 0.8f
/**
 * The limits are width over height: 0.5 is twice as tall as it is wide, and 1.6 is wider than it
 * is tall.
 */
private const val MIN_PAGER_ASPECT = 0.5f
private const val MAX_PAGER_ASPECT = 1.6f
private const val PAGE_COUNT_BACKDROP_ALPHA = 0.55f
private const val PAGE_COUNT_CORNER_DP = 12

/**
 * Returns whether the storytelling multi-page [StorytellingPager] should be shown.
 */
fun shouldShowStorytellingPager(
    mediaObjectCount: Int,
    coverPhotoCount: Int,
): Boolean {
    // Cover photos are subtracted first, so 4 media with 2 covers leaves 2 and gives true, while 3
    // media with 2 covers leaves 1 and gives false.
    return mediaObjectCount - coverPhotoCount > 1
}
