package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import com.galnerel.runway.foundations.RunwayTypography
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandPostsVM
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileDataVM
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.video.core.parseWebVTT
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel
import kotlinx.coroutines.delay
import models.brands.response.brand.Brand
import models.flows.video.viewmodels.CreatorVideoVM

// Builds the brand's post lists from this video and the current creator's other videos,
// then opens the sound sheet showing the post details.
fun showBrandRepost(
    brand: Brand,
    vm: CreatorVideoVM,
    model: SwipeVideoFeedViewModel
) {
    val brandState = mutableStateOf(brand)
    val brandProfileState = BrandProfileVM(
        brandId = mutableStateOf(brand.id ?: ""),
        brandState = brandState,
    )
    val postList = brandProfileState.postList
    val vmItem = BrandProfileDataVM()

    val postsVm = vm.post
    // Only empty or null fields of the post are filled from the video, so data the post already
    // has is never overwritten.
    postsVm.products.run {
        if (isEmpty()) {
            postsVm.products.addAll(vm.products.value)
        }
    }
    postsVm.mediaObjects.run {
        if (isEmpty()) {
            vm.mediaObject?.let {
                postsVm.mediaObjects.add(it)
            }
        }
    }
    postsVm.profile.run {
        if (this == null) {
            postsVm.profile = vm.profile
        }
    }

    vmItem.postsV3Posts.add(postsVm)
    vm.mediaObject?.let {
        vmItem.postsV3MediaObjects.add(it)
    }

    val newPostState = mutableStateOf(vmItem)
    postList.add(newPostState)

    val brandPostsVM = BrandPostsVM(
        itemId = vm.post.id ?: "",
        brandProfileState = brandProfileState
    )
    brandPostsVM.postList.add(vm.post)
    // If there is no current creator or video list, the sheet shows only this video.
    model.allCreatorsVideos.value?.currentCreator?.value?.videos?.value?.forEach {
        val videoPost = it.post
        // The current video was already added first above, so it is skipped here to avoid listing
        // it twice.
        if (vm.post.id == videoPost.id) return@forEach

        videoPost.products.run {
            if (isEmpty()) {
                // When the video has no products yet, loading is only started and this post stays
                // without products for now; otherwise they are copied across.
                if (it.products.value.isEmpty()) {
                    // Fetch products
                    model.loadProducts(it, true)
                } else {
                    videoPost.products.addAll(it.products.value)
                }
            }
        }

        videoPost.mediaObjects.run {
            if (isEmpty()) {
                it.mediaObject?.let {
                    videoPost.mediaObjects.add(it)
                }
            }
        }
        videoPost.profile.run {
            if (this == null) {
                videoPost.profile = it.profile
            }
        }
        brandPostsVM.postList.add(it.post)

        val vmItem = BrandProfileDataVM()
        vmItem.postsV3Posts.add(it.post)
        // This reads the post's media objects after they were filled above, so videos with only a
        // media object still get one.
        vmItem.postsV3MediaObjects.addAll(it.post.mediaObjects)
        it.post.profile?.let { profile ->
            vmItem.postsV3Profiles.add(profile)
        }
        val newPostState = mutableStateOf(vmItem)
        brandPostsVM.brandProfileState.postList.add(newPostState)
    }

    // The posts and the details flag are set before the sheet is shown, so it opens with them in
    // place.
    model.soundBottomSheetState.updateBrandPostsVM(brandPostsVM)
    model.soundBottomSheetState.updateShowPostDetails(true)
    model.soundBottomSheetState.showSoundBottomSheet.value = true
}

@Composable
fun SubtitleOverlay(
    exoPlayer: ExoPlayer,
    rawSubtitle: String,
    modifier: Modifier = Modifier
) {
    var currentSubtitle by remember { mutableStateOf("") }
    val subtitles = parseWebVTT(rawSubtitle)
    if (currentSubtitle.isNotBlank()) {
        Text(
            text = currentSubtitle,
            modifier = modifier
                .background(
                    color = Color.DarkGray.copy(alpha = 0.6f),
                    shape = RoundedCornerShape(4.dp)
                )
                .padding(4.dp),
            color = Color.White,
            style = RunwayTypography.body2
        )
    }
    // Polls the playback position and shows the cue covering it
    LaunchedEffect(subtitles) {
        while (true) {
            val currentPos = exoPlayer.currentPosition
            // The range includes both ends, and when cues overlap the first one in the list wins.
            val match = subtitles.firstOrNull {
                currentPos in it.startTimeMs..it.endTimeMs
            }
            // With no matching cue the text is cleared, which hides the label.
            currentSubtitle = match?.text ?: ""
            // Subtitles can lag the playback position by up to 300 ms.
            delay(300L)
        }
    }
}
