/*
 * Renders a row of creator avatars in one of two forms, chosen on each composition. When the
 * daily-drops flag is on and this is not the international carousel, it builds a
 * DailyDropsCarouselVM from the parent view model's api, profiles and shared creator and list
 * state. It then hands that VM back to the parent and adds a callback that opens the daily-edit
 * chat. Otherwise it shows a title above the plain carousel driven by carouselVM.
 */
package com.cyrorio.liketoknowit.compose.profileavatarcarousel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.carousel.CarouselComposable
import com.cyrorio.liketoknowit.compose.dailydropscarousel.DailyDropsCarouselComposable
import com.cyrorio.liketoknowit.compose.dailydropscarousel.viewmodels.DailyDropsCarouselVM
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.openDailyEditChat
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditDisplayState
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditEntryPoint
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditStatus
import com.cyrorio.liketoknowit.app.KotlinExtensions.dpToPx
import com.cyrorio.liketoknowit.compose.profileavatarcarousel.viewmodels.ProfileAvatarCarouselVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag

@Composable
fun ProfileAvatarCarouselComposable(
    state: ProfileAvatarCarouselVM,
    isInternationalCarousel: Boolean
) {
    // 70dp converted to whole pixels; it is passed as imageSizePixels next to imageSize 70.dp, so
    // both describe the same size.
    val profileAvatarSizeWithPadding = dpToPx(70.dp).toInt()
    LtkTheme {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (IsFeatureFlag.showDailyDrops() && !isInternationalCarousel) {
                // remember has no keys, so the VM is built once for this call site, and later
                // changes to state.items are not passed into it.
                val dailyDropsCarouselVM = remember {
                    DailyDropsCarouselVM(
                        api = state.api,
                        imageSizePixels = profileAvatarSizeWithPadding,
                        imageSize = 70.dp,
                        profiles = state.items.map { it.publisher.profile },
                        allCreatorsState = state.dailyDropCreatorsState,
                        lazyListState = state.dailyDropsLazyRowState,
                    )
                }
                // Runs on every recomposition; the safe call skips it when dailyDropsCarouselState
                // is null.
                state.dailyDropsCarouselState?.value = dailyDropsCarouselVM

                val dailyEditChatPrompt = stringResource(R.string.daily_edit_chat_prompt)
                val dailyEditChatDisplay = stringResource(R.string.daily_edit_chat_display)
                // Keyed on both resolved strings, so the lambda is rebuilt only when they change,
                // for example after a locale change. The entry point is always DailyDropsCarousel.
                val openChat = remember(dailyEditChatPrompt, dailyEditChatDisplay) {
                    { status: DailyEditStatus?, displayState: DailyEditDisplayState ->
                        openDailyEditChat(
                            status,
                            dailyEditChatPrompt,
                            dailyEditChatDisplay,
                            DailyEditEntryPoint.DailyDropsCarousel,
                            displayState
                        )
                    }
                }

                DailyDropsCarouselComposable(dailyDropsCarouselVM, true, openChat)

                // collectAsState subscribes to the creators flow, so this check reruns whenever
                // the list changes. isVisible is only ever set to true here.
                if (dailyDropsCarouselVM.allCreatorsState.flow.creators.collectAsState().value.isNotEmpty()
                    || IsFeatureFlag.dailyEditEnabled()) {
                    state.isVisible.value = true
                }
            } else {
                AvatarTitleComposable(state = state)
                CarouselComposable(state = state.carouselVM)
            }
        }
    }
}
