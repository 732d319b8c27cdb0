package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import com.cyrorio.liketoknowit.compose.favoriteposts.favoritePostsConsumerProfileTabItems
import com.cyrorio.liketoknowit.compose.favoriteposts.rememberFavoritePostsHeroLookups
import com.cyrorio.liketoknowit.compose.favoriteproduct.favoriteProductsConsumerProfileTabItems
import com.cyrorio.liketoknowit.compose.publishers.followersConsumerProfileTabItems
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior

// Pull-to-refresh content: the themed profile list plus a pagination loader over the active tab.
@Composable
private fun ConsumerProfileBoxContent(tabIndex:Int,
                                      vm: ConsumerProfileTabVM,
                                      listState: LazyListState,
                                      shellState: ConsumerProfileShellState,
                                      headerOffset:Float,
                                      list: List<Any>,
                                      onTabSelected: (Any?) -> Unit,
                                      headerSelection: Int,
                                      headerIndex: Int,
                                      onRetry: () -> Unit,
                                      segmentState:MutableIntState,
                                      searchState: MutableState<TextFieldValue>,
                                      extraState: State<Any?>,
                                      publishersState: State<List<Publisher>>,
                                      brandsState: State<List<Brand>>) {
    Box(modifier = Modifier.fillMaxSize()
    ) {
        LtkTheme {
            // The hero lookups are remembered from favoritePostsState even when another tab is
            // showing, so switching back to tab 0 keeps them.
            val favPostsLookups = rememberFavoritePostsHeroLookups(vm.favoritePostsState)
            val flingBehavior = maxScrollFlingBehavior()

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                flingBehavior = flingBehavior
            ) {
                // Fixed string keys keep the hero, tabs and chrome rows stable while the tab
                // content below them is swapped.
                item(key = "hero_body") {
                    heroBodyItem(vm, shellState)
                }
                // The sticky header keeps the segment tabs pinned while the hero scrolls away;
                // headerOffset and the row's index are passed in so the header can place itself.
                stickyHeader(key = "segment_tabs") {
                    segmentTabsHeader(vm, headerOffset, list, onTabSelected, headerSelection, headerIndex, onRetry, it)
                }
                item(key = "segment_chrome") {
                    segmentChromeItem(tabIndex, vm, onRetry, shellState, segmentState, extraState)
                }

                // Only tab indexes 0 to 3 add rows; any other value leaves the list with just the
                // hero, the sticky tabs and the segment chrome.
                when (tabIndex) {
                    0 -> {
                        favoritePostsConsumerProfileTabItems(
                            vm.favoritePostsState,
                            favPostsLookups
                        )
                    }

                    1 -> {
                        // When isPeerFromDiscoverFollowedBy() is true, favorite products show
                        // whatever segmentState holds, so the recently viewed and wish collection
                        // branches are reached only when it is false.
                        if (vm.isPeerFromDiscoverFollowedBy() || segmentIndex(segmentState) == 1) {
                            // The products toolbar is hidden in the isPeerFromDiscoverFollowedBy()
                            // case and shown when segment 1 was picked directly.
                            val showToolbar = !vm.isPeerFromDiscoverFollowedBy()
                            favoriteProductsConsumerProfileTabItems(
                                vm.favoriteProductsState,
                                showToolbar,
                            )
                        } else if (segmentIndex(segmentState) == 0) {
                            recentlyViewedConsumerProfileTabItems(vm)
                        } else {
                            // Any segment index other than 0 or 1 falls through to wish
                            // collections.
                            wishCollectionsConsumerProfileTabItems(vm.listsState)
                        }
                    }
                    2 -> {
                        followersConsumerProfileTabItems(
                            vm.creatorsState,
                            publishers(publishersState),
                            searchState.value.text,
                            vm.peerDisplayName
                        )
                    }
                    3 -> {
                        consumerProfileBrandsTabItems(
                            vm,
                            brands(brandsState)
                        )
                    }
                }
            }
        }

        // Handle pagination loading indicator for favorite posts tab
        if (tabIndex == 0 && vm.favoritePostsState.isLoadingMore.value) {
            ConsumerProfilePaginationLoaderContainer {
                favoritePostsLoadingIndicator(vm)
            }
        }

        // Handle pagination loading indicator for favorite products tab
        if (tabIndex == 1 && vm.favoriteProductsState.isLoadingMore.value) {
            ConsumerProfilePaginationLoaderContainer {
                favoriteProductsLoadingIndicator(vm)
            }
        }

        // Handle pagination loading indicator for creators tab
        if (tabIndex == 2 && vm.creatorsState.isLoadingMore.value) {
            ConsumerProfilePaginationLoaderContainer {
                creatorsLoadingIndicator()
            }
        }

        // Handle pagination loading indicator for brands tab
        if (tabIndex == 3 && vm.brandsTabState.isLoadingMore.value) {
            ConsumerProfilePaginationLoaderContainer {
                brandsLoadingIndicator()
            }
        }
    }
}
