package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R

// Draws one section of the consumer profile list: a top spacer, the saved-products block,
// the followed-creators search, or the brands section, chosen by [section].
@Composable
private fun LazyItemScope.ConsumerProfileScreenContent(
    section: Int,
    vm: ConsumerProfileTabVM,
    onSubTabChanged: () -> Unit,
    shellState: ConsumerProfileShellState,
    subTabState: MutableIntState,
    searchQuery: State<String>,
) {
    when (section) {
        0 -> {
            Spacer(modifier = Modifier
              .height(8.dp))
        }
        1 -> {
          Column(
              modifier = Modifier
                  .fillMaxWidth(),
              verticalArrangement = Arrangement.Top,
              horizontalAlignment = Alignment.Start,
          ) {
              if (!vm.isPeerFromDiscoverFollowedBy) {
                  // Selecting a sub-tab updates the view model first and then notifies the caller,
                  // so the caller sees the new selection.
                  ConsumerProfileProductsSubTabRow(subTabState.intValue) { index ->
                      vm.onSubTabSelected(index)
                      onSubTabChanged()
                  }
              }
              // When the peer came from the discover followed-by flow, the sub-tab row is not
              // drawn and the products content always shows; otherwise it shows only while sub-tab
              // 1 is selected.
              val showProductsContent =
                  vm.isPeerFromDiscoverFollowedBy || subTabState.intValue == 1
              if (showProductsContent) {
                  // The privacy banner is shown only on the user's own style of view, never when
                  // the peer came from the discover followed-by flow.
                  if (shellState.savedProductsAppearPrivate && !vm.isPeerFromDiscoverFollowedBy) {
                      ConsumerProfilePrivacyBanner()
                  }
                  val favoriteProductsState = vm.favoriteProductsState
                  val profileLifecycle = LocalLifecycleOwner.current
                  // Keyed on the lifecycle owner and the search state, so a new owner or a new
                  // search state removes the old observer and registers a fresh one against the
                  // current values.
                  DisposableEffect(
                      profileLifecycle,
                      favoriteProductsState.favoritesSearchState,
                  ) {
                      val profileLifecycleObserver =
                          LifecycleEventObserver { _, event ->
                              if (event == Lifecycle.Event.ON_RESUME) {
                                  // The search state is reset only on ON_RESUME and only when
                                  // shouldResetOnResume() allows it; other lifecycle events leave
                                  // the query as it is.
                                  if (favoriteProductsState.shouldResetOnResume()) {
                                      favoriteProductsState.resetSearchState()
                                  }
                              }
                          }

                      profileLifecycle.lifecycle.addObserver(profileLifecycleObserver)

                      onDispose {
                          // Removing the observer on dispose keeps a lifecycle from holding a
                          // closure over a search state this item no longer shows.
                          profileLifecycle.lifecycle.removeObserver(profileLifecycleObserver)
                      }
                  }
                  // The search row and sort chips are hidden only when there are no wishes, no
                  // empty-search content is requested and the query is blank. A blank query with
                  // an empty list hides them, but a non-blank query that matches nothing keeps
                  // them visible so the user can clear it.
                  val shouldHideLocalSearchAndChips =
                      favoriteProductsState.wishes.isEmpty() &&
                          !favoriteProductsState.showEmptySearchContent.value &&
                          searchQuery.value.isBlank()
                  if (!shouldHideLocalSearchAndChips) {
                      val savedProductsListRefreshing =
                          favoriteProductsState.isRefresh.value
                      Row(
                          modifier = Modifier
                              .fillMaxWidth()
                              .padding(horizontal = 16.dp, vertical = 4.dp),
                          horizontalArrangement = Arrangement.SpaceBetween,
                          verticalAlignment = Alignment.CenterVertically,
                      ) {
                          Text(
                              text = stringResource(R.string.saved_products),
                              color = TextColors.stronger,
                              style = RunwayTypography.body2,
                              overflow = TextOverflow.Ellipsis,
                              maxLines = 1,
                          )
                          // weight(1f, false) lets the caption shrink and ellipsize without
                          // forcing it to fill the row, so the "saved products" label keeps its
                          // natural width.
                          Text(
                              text =
                                  consumerProfileSavedProductsSortedCaption(
                                      favoriteProductsState.sortBy,
                                  ),
                              modifier = Modifier
                                  .weight(1f, false)
                                  .padding(start = 36.dp),
                              color = RunwayColors.uiGrey300,
                              textAlign = TextAlign.End,
                              overflow = TextOverflow.Ellipsis,
                              maxLines = 2,
                              style = RunwayTypography.subtitle3,
                          )
                      }
                      Row(
                          modifier = Modifier
                              .fillMaxWidth()
                              .padding(end = 12.dp),
                          horizontalArrangement = Arrangement.Start,
                          verticalAlignment = Alignment.CenterVertically,
                      ) {
                          ConsumerProfileLocalSearchField(
                              favoriteProductsState.favoritesSearchState,
                              Modifier.weight(1f),
                          )
                          val currentSortBy = favoriteProductsState.sortBy
                          ConsumerProfileSavedProductsSortMenu(
                              currentSortBy,
                              { sortBy ->
                                  favoriteProductsState.applySort(sortBy)
                              },
                          )
                      }
                  }

              }

            }
        }
        2 -> {
            val peerDisplayName = vm.peerDisplayName
            // With no followers and a known peer name, the search field and caption are skipped
            // entirely; with a null peer name they show even when the list is empty.
            if (!(vm.creatorsState.followers.isEmpty() && peerDisplayName != null)) {
                ConsumerProfileLocalSearchField(
                    vm.creatorsLocalSearchText,
                    stringResource(R.string.consumer_profile_search_followed_creators),
                )
                Text(
                    text =
                        if (peerDisplayName != null) {
                            stringResource(
                                R.string.consumer_profile_peer_creators_sort_caption,
                                peerDisplayName,
                            )
                        } else {
                            stringResource(R.string.consumer_profile_creators_sort_caption)
                        },
                    modifier = Modifier
                        .padding(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 4.dp),
                    color = TextColors.weak,
                    style = RunwayTypography.subtitle3,
                )
            }
        }
        3 -> {
            vm.brandsTabState.brands.isEmpty()
        }
    }
}
