/*
 * Renders a creator profile's collections section as a header row above a horizontal carousel, all
 * wrapped in the app theme. The composable reads everything from a CollectionsCarouselVM: the
 * collection list, the carousel's own view model and, through the profile's follow button view
 * model, the publisher being shown. Tapping the "see all" text builds a CreatorCollectionsDataVM
 * from that publisher, records two tracking events and then hands both view models to
 * onClickShowCreatorCollections.
 */
package com.cyrorio.liketoknowit.compose.collections.collectionscarousel

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.carousel.CarouselComposable
import com.cyrorio.liketoknowit.compose.collections.collectionscarousel.viewmodels.CollectionsCarouselVM
import com.cyrorio.liketoknowit.compose.collections.creatorcollections.viewmodels.CreatorCollectionsDataVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.defaultTitleSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

/**
 * The state is only read here, apart from the click path, which also passes it on as the parent of
 * the collections list it opens.
 */
@Composable
fun CollectionsCarouselComposable(
    state: CollectionsCarouselVM,
) {
    LtkTheme {
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The title and the link share one full-width box, pinned to its start and end
                // edges, so they sit on one row at opposite sides.
                Box(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = stringResource(R.string.collections),
                        modifier = Modifier
                            .UiTracking("lbl_collections_title")
                            .align(Alignment.CenterStart)
                            .padding(start = 8.dp, bottom = 12.dp),
                        textAlign = TextAlign.Start,
                        style = ltkThemeTypography.titleMedium
                    )
                    // The tracking attributes mark this text as a clickable text element on the
                    // creator profile screen, alongside its test tag.
                    Text(
                        text = stringResource(R.string.see_all),
                        modifier = Modifier
                            .UiTracking(
                                testTag = "btn_text_browse_all",
                                trackingAttrs = mapOf("type" to "Clickable", "subtype" to "ClickableText", "screen" to "CreatorProfileScreen")
                            )
                            .align(Alignment.CenterEnd)
                            .padding(end = 8.dp, bottom = 12.dp)
                            .clickable(onClick = remember(state) {{
                                // Opens the creator's full collections list, only when online
                                NetworkUtilities.isOnlineOrToast().takeIf { it }?.let {
                                    // A fresh view model is built on every successful tap, and the
                                    // publisher is read at tap time rather than when the lambda
                                    // was remembered. The lambda is only rebuilt when the state
                                    // instance changes. When isOnlineOrToast returns false, takeIf
                                    // yields null and none of this block runs.
                                    val creatorCollectionsDataVM = CreatorCollectionsDataVM()
                                    creatorCollectionsDataVM.profileId = state.profileVM.followButtonVM.publisher.value.profile.id
                                    creatorCollectionsDataVM.initialPublisher.value = state.profileVM.followButtonVM.publisher.value
                                    // The profile id, initial publisher and fetch flag are all set
                                    // before onClickShowCreatorCollections, which receives this
                                    // object.
                                    creatorCollectionsDataVM.needToFetchData.value = true
                                    EventTrackingManager.creatorCollectionsViewAll(state.profileVM.followButtonVM.publisher.value)
                                    // The count is the carousel's current list size, so a profile
                                    // showing 5 collections reports 5, tagged with the
                                    // "page-publisher" source.
                                    EventTrackingManager.creatorCollections(
                                        state.collections.size,
                                        state.profileVM.followButtonVM.publisher.value,
                                        "page-publisher"
                                    )

                                    // Both events above fire before this call, so they are
                                    // recorded even if showing the list does nothing further.
                                    creatorCollectionsDataVM.onClickShowCreatorCollections(
                                        state = creatorCollectionsDataVM,
                                        parentState = state
                                    )
                                }
                            }}),
                        textAlign = TextAlign.End,
                        style = defaultTextStyle()
                            .mergeColor(
                                color = TextColors.Link.default
                            )
                            .mergeFontSize(
                                fontSize = defaultTitleSize
                            )
                    )
                }
                // The carousel sits below the header row and renders whatever carousel view model
                // the state holds when this composes.
                CarouselComposable(state.carouselVM.value)
            }
        }
    }
}
