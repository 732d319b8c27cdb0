package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.profile.ProfileComposable
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.theme.LtkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.theme.mergeTextAlign
import com.cyrorio.liketoknowit.compose.theme.tinyTextSize
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy

@Composable
private fun ActivitiesListItemComposable(
    vm: FollowingScreenVM,
    index : Int,
    width: Dp
){
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // An index past the end of the hero states skips the header and hero, but the label,
        // carousel and spacer below still render.
        vm.activitiesFetcher.fetchPosts.ltkHeroImageStates.getOrNull(index)?.postV3?.let { postV3State ->
            // Creator header for the post, with a follow button backed by the screen's delegate
            val profile = remember {
                // Because remember has no keys, this ProfileVM is built once per slot and is not
                // rebuilt if a different post later lands at this index. The follow button always
                // starts as not following and not loading.
                mutableStateOf(
                    ProfileVM(
                        id = postV3State.value.profile?.id ?: "",
                        followButtonVM = FollowButtonVM.create(
                            profileId = postV3State.value.profile?.id ?: "",
                            delegate = vm.delegate,
                            publisher = mutableStateOf(
                                Publisher(postV3State.value.profile?.toLegacy() ?: ProfileLegacy())
                            ),
                            isFollowing = false,
                            source = null,
                            isLoading = false
                        )
                    )
                )
            }
            ProfileComposable(profileVM = profile)
            // isActivity marks this hero as part of the activity feed rather than a normal post
            // list.
            ShowHero(
                videoContent = vm.videoContent,
                index = index,
                post = postV3State.value,
                width = width,
                startIndex = 0,
                isActivity = true
            )
        }
        // The paid-links label shows only while the removeMPC test flag is on.
        if(ABTest.removeMPC){
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp, vertical = 10.dp)
                    .align(Alignment.End),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = stringResource(id = R.string.paid_links),
                    style = LtkThemeTypography.bodySmall
                        .mergeFontWeight(FontWeight.Light)
                        .mergeColor(RunwayColors.uiGrey300)
                        .mergeFontSize(tinyTextSize)
                        .mergeTextAlign(TextAlign.End)
                )
            }
        }
        // Uses the same index into a separate list, so the carousel can appear even when no hero
        // exists at this index, or the other way round.
        vm.activitiesFetcher.state.items.getOrNull(index)?.let {
            ExactSimilarProductCarouselComposable(it)
        }
        // Keeps a fixed 32dp gap between consecutive activity items.
        Spacer(Modifier.height(32.dp))
    }
}

/**
 * Grid variant: all rendering is handed to the shared staggered-grid item.
 */
@Composable
private fun ActivitiesGridComposable(
    vm: FollowingScreenVM,
    index : Int
){
    StaggeredGridLtkItemComposable(vm.activitiesFetcher, vm.delegate, index)
}
