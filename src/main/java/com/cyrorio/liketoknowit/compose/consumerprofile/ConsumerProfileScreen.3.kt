package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import kotlinx.coroutines.Job

private fun LazyListScope.ConsumerProfileHeaderItem(
    vm: ConsumerProfileTabVM,
    shellState: ConsumerProfileShellState,
) {
    // The fixed key keeps the header's item identity stable across recompositions of the list.
    item(key = "profile_header") {
        Column(Modifier.fillMaxWidth()) {
            ConsumerProfileHeroBodyBelowTitle(
                vm = vm,
                showShellActionRow = !vm.isPeerFromDiscoverFollowedBy,
            )
            // A peer opened from discover gets only the peer action row, and only when
            // peerPublisherForSurface is non-null; otherwise nothing is drawn here. The
            // own-profile row and the discover carousel are skipped in this case.
            if (vm.isPeerFromDiscoverFollowedBy) {
                vm.peerPublisherForSurface?.let { pub ->
                    ConsumerProfilePeerShellActionRow(publisher = pub, shellState = shellState)
                }
            } else {
                ConsumerProfileShellActionRow(vm = vm)
                ConsumerProfileDiscoverCarouselSection(vm)
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
private fun LazyListScope.ConsumerProfileSegmentTabRow(
    vm: ConsumerProfileTabVM,
    tabSlotWidth: Dp,
    tabLabelRes: List<Int>,
    onReselectListSegment: (Int) -> Job,
    productsSegmentArg: Int,
    commentsSegmentArg: Int,
    onReselectMediaSegment: () -> Job,
) {
    // As a sticky header, the tab row stays pinned at the top while the list scrolls; the white
    // background keeps rows scrolling underneath it from showing through.
    stickyHeader(key = "profile_segment_tabs") {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(RunwayColors.baseWhite),
        ) {
            // The selected tab, the indicator position and each tab's selected flag all read
            // vm.profileSegmentPage, so one write to it moves all three together.
            PrimaryTabRow(
                selectedTabIndex = vm.profileSegmentPage.intValue,
                modifier = Modifier.padding(top = 4.dp),
                containerColor = RunwayColors.baseWhite,
                contentColor = TextColors.stronger,
                indicator = {
                    TabRowDefaults.PrimaryIndicator(
                        modifier = Modifier.tabIndicatorOffset(
                            vm.profileSegmentPage.intValue,
                            matchContentSize = true,
                        ),
                        width = tabSlotWidth,
                        color = Color.Black,
                    )
                },
                divider = {},
                tabs = {
                    tabLabelRes.forEachIndexed { index, labelRes ->
                        Tab(
                            selected = vm.profileSegmentPage.intValue == index,
                            onClick = {
                                // Tapping the already selected tab reloads that segment; otherwise switch and log.
                                if (vm.profileSegmentPage.intValue == index) {
                                    // Only segments 1 and 2 reload through the list callback, each
                                    // with its own segment argument; index 0 and any other index
                                    // fall back to the media reload.
                                    when (index) {
                                        1 -> onReselectListSegment(productsSegmentArg)
                                        2 -> onReselectListSegment(commentsSegmentArg)
                                        else -> onReselectMediaSegment()
                                    }
                                } else {
                                    // The previous index is read before the write below, so the
                                    // change event can report both the new and the old segment.
                                    val previous = vm.profileSegmentPage.intValue
                                    vm.profileSegmentPage.intValue = index
                                    // Both slugs are resolved from the same tabLabelRes list, so
                                    // an index is mapped the same way for the old and the new
                                    // segment.
                                    EventTrackingManager.logConsumerProfileSegmentChange(
                                        ConsumerProfileSegmentSlug.forIndex(index, tabLabelRes),
                                        ConsumerProfileSegmentSlug.forIndex(previous, tabLabelRes),
                                    )
                                }
                            },
                            modifier = Modifier
                                .width(tabSlotWidth)
                                .height(48.dp),
                            selectedContentColor = TextColors.stronger,
                            unselectedContentColor = TextColors.weak,
                        ) {
                            // Labels stay on one line and are cut with an ellipsis, so a long
                            // string cannot grow past the fixed 48dp tab height or the tab's slot
                            // width.
                            Text(
                                text = stringResource(labelRes),
                                style = RunwayTypography.body2,
                                softWrap = false,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                },
            )
        }
    }
}
