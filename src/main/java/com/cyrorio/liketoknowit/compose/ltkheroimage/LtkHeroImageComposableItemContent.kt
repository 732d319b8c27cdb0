/*
 * Renders one LTK post as a lazy-list item: a clickable hero-image box with stacked overlays,
 * followed by an optional one-line title. All data comes from the LtkHeroImageVM held in `state`,
 * and the composable writes back only the startOnClickComposable flag. A click on a real
 * (non-placeholder) item raises that flag when onClickComposable exists and then calls onClick. A
 * later composition that reads the raised flag invokes onClickComposable with null and lowers it.
 * Badge counts come from explicit overrides in `state`, or else from choosing between a legacy and
 * a Ktor storytelling classification.
 */
package com.cyrorio.liketoknowit.compose.ltkheroimage

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.gestures.scrollFriendlyClickable
import com.cyrorio.liketoknowit.compose.lazyitem.interfaces.ILazyItem
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.compose.postcard.PostCardBadgeStrip
import com.cyrorio.liketoknowit.compose.postcard.classifyKtorStorytelling
import com.cyrorio.liketoknowit.compose.postcard.classifyLegacyStorytelling
import com.cyrorio.liketoknowit.compose.quickfollow.QuickFollowComposable
import com.cyrorio.liketoknowit.compose.sales.ShowSale
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.mappers.toLegacyLtkWithPublisher

import timber.log.Timber

/**
 * Adapts a LtkHeroImageVM to ILazyItem; `state` is a var, so assigning a new view model changes
 * what the next ItemContent call renders.
 */
class LtkHeroImageComposableItemContent(
    var state: LtkHeroImageVM
) : ILazyItem {
    @Composable
    override fun ItemContent() {
        // Obtain LtkWithPublisher values to check if they have changed
        val ltkWithPublisher = state.ltkWithPublisher
        // Runs the deferred click callback during composition, then clears the flag so it fires
        // once per click; without the reset it would fire again on every recomposition that reads
        // the flag.
        if (state.startOnClickComposable.value) {
            state.onClickComposable?.invoke(null)
            state.startOnClickComposable.value = false
        }

        // The Column stacks the image box above the title, so the title only takes space when it
        // is shown.
        LtkTheme {
            Column {
                // The click lambda is remembered with this item and the ltkWithPublisher holder as
                // keys, so it is rebuilt only when either changes; it still reads `state` at click
                // time.
                Box(
                    modifier = Modifier
                        .UiTracking(
                            testTag = "itm_ltk_hero_image${state.index}",
                            trackingAttrs = mapOf("metaData" to "publisher${state.ltkWithPublisher.value.algoliaPosition}Post${state.index}, ${state.ltkWithPublisher.value.ltk.caption}", "uiType" to "Clickable", "objectType" to "ClickableBox", "viewGroupName" to "LtkHeroImage")
                        )
                        .padding(paddingValues = state.padding)
                        .scrollFriendlyClickable(onClick = remember(this@LtkHeroImageComposableItemContent, ltkWithPublisher) {
                            {
                                // "<fake>" marks a placeholder item that is still loading
                                if (state.ltkWithPublisher.value.ltk.hash != "<fake>") {
                                    // The flag is raised only when there is a composition-time
                                    // callback for the next ItemContent pass to run.
                                    if (state.onClickComposable != null) {
                                        state.startOnClickComposable.value = true
                                    }
                                    // onClick gets the postV3 post converted to the legacy shape
                                    // when postV3 is present; otherwise it gets the captured
                                    // ltkWithPublisher value.
                                    state.onClick(state.postV3?.toLegacyLtkWithPublisher() ?: ltkWithPublisher.value)
                                }
                            }
                        }, onLongClick = state.onLongClick)
                ) {
                    // Placeholder items show the loader instead of the image; the same check in
                    // the click lambda makes clicks on placeholders do nothing.
                    if (state.ltkWithPublisher.value.ltk.hash == "<fake>") {
                        Timber.d("composition: composable: Carousel calling PreFetchLoader")
                        PreFetchLoaderComposable(state)
                    } else {
                        Timber.d("composition: composable: Carousel calling HeroImageComposable")
                        BoxWithConstraints {
                            HeroImageComposable(state = state)
                            if (state.isPlayButtonVisible.value) {
                                // Both remembers have no keys, so their values are fixed the first
                                // time the play button branch is composed.
                                val alignment = remember {
                                    Modifier.align(Alignment.Center)
                                }
                                // The button is a third of the box width at that moment, e.g. a
                                // maxWidth of 300.dp gives 99.dp.
                                val playButtonWidth = remember { maxWidth * 0.33f }
                                VideoPlayButtonComposable(state = state, playButtonSize = playButtonWidth, modifier = alignment)
                            }
                        }
                    }
                    // Box draws children in order, so the quick-follow overlay fills the box above
                    // the image and is anchored at the top start.
                    state.quickFollowState?.let {
                        Box(
                            modifier = Modifier
                                .UiTracking(
                                    testTag = "quick_follow_${state.index}"
                                )
                                .fillMaxSize(),
                            contentAlignment = Alignment.TopStart
                        ) {
                            QuickFollowComposable(it)
                        }
                    }
                    // The sale overlay is drawn only when `state.sale` is non-null; the exhaustive
                    // `when` needs a branch added for any new Style value.
                    state.sale?.let {
                        state.ltkWithPublisher.value.ShowSale(
                            padding = when (state.style) {
                                Style.FIXED -> state.padding
                                Style.FIXED_WIDTH -> PaddingValues(0.dp)
                                Style.FIXED_HEIGHT -> PaddingValues(0.dp)
                                Style.SQUARE -> state.padding
                                Style.WRAP -> PaddingValues(0.dp)
                            },
                            sales = it
                        )
                    }
                    // The legacy classification is recomputed only when the post id or one of its
                    // media, media id or cover photo fields changes.
                    val legacyClassification = remember(state.ltkWithPublisher.value.ltk.id, state.ltkWithPublisher.value.mediaObjects, state.ltkWithPublisher.value.ltk.mediaObjectIds, state.ltkWithPublisher.value.ltk.coverPhotoIds) {
                        classifyLegacyStorytelling(
                            mediaObjects = state.ltkWithPublisher.value.mediaObjects,
                            mediaObjectIds = state.ltkWithPublisher.value.ltk.mediaObjectIds,
                            coverPhotoIds = state.ltkWithPublisher.value.ltk.coverPhotoIds,
                        )
                    }
                    val postV3 = state.postV3
                    // Null entries are filtered from the id lists before classifying; without
                    // postV3 the legacy result is reused, so the comparison below picks it.
                    val classification = remember(postV3?.id, postV3?.mediaObjects, postV3?.mediaObjectIds, postV3?.coverPhotoIds, postV3?.coverPhotos, legacyClassification) {
                        postV3?.let {
                            classifyKtorStorytelling(
                                mediaObjects = it.mediaObjects,
                                mediaObjectIds = it.mediaObjectIds?.filterNotNull(),
                                coverPhotoIds = it.coverPhotoIds?.filterNotNull(),
                                coverPhotos = it.coverPhotos,
                            )
                        } ?: legacyClassification
                    }.let { ktorClassification ->
                        // Prefer the richer classification: more media, then badge, then pager, then fewer cover photos
                        val preferKtor = when {
                            // Example: a Ktor count of 3 against a legacy count of 2 picks Ktor;
                            // with equal counts, the side that shows a badge wins, then the side
                            // that shows a pager; on a full tie Ktor is kept when its cover photo
                            // count is not higher, e.g. 1 against 2.
                            ktorClassification.consumableMediaCount != legacyClassification.consumableMediaCount ->
                                ktorClassification.consumableMediaCount > legacyClassification.consumableMediaCount
                            ktorClassification.showBadge != legacyClassification.showBadge -> ktorClassification.showBadge
                            ktorClassification.showPager != legacyClassification.showPager -> ktorClassification.showPager
                            else -> ktorClassification.coverPhotoCount <= legacyClassification.coverPhotoCount
                        }
                        // The choice is made again on each composition, but only the two
                        // classifications themselves are cached.
                        if (preferKtor) ktorClassification else legacyClassification
                    }
                    // Explicit counts in `state` win even when they are zero; only null falls back
                    // to the chosen classification.
                    val mediaObjectCount = state.mediaObjectCount ?: classification.consumableMediaCount
                    val coverPhotoCount = state.coverPhotoCount ?: classification.coverPhotoCount
                    // Composed last inside the box, so the badge strip sits above the image, the
                    // quick-follow overlay and the sale overlay, inset 8.dp from the top end.
                    PostCardBadgeStrip(
                        pinnedAt = state.pinnedAt,
                        mediaObjectCount = mediaObjectCount,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(start = 0.dp, top = 8.dp, end = 8.dp, bottom = 0.dp),
                        coverPhotoCount = coverPhotoCount,
                        pinVisibility = state.pinVisibility,
                        storytellingVisibility = state.storytellingVisibility,
                    )
                }

                // Retrieve the title from the LtkWithPublisher
                val title = ltkWithPublisher.value.ltk.title

                // Check if the title is visible and not null or blank
                if (state.isTitleVisible.value && title != null && title.isNotBlank()) {
                    // Shown only when the visibility flag is set and the title is non-blank; the
                    // text is held to fixedWidth on one line and ends with an ellipsis when it is
                    // too long.
                    Text(
                        text = title,
                        modifier = Modifier
                            .UiTracking(
                                testTag = "lbl_title",
                                trackingAttrs = mapOf("uiType" to "Text", "objectType" to "Text", "viewGroupName" to "LtkHeroImage")
                            )
                            .width(state.fixedWidth.value)
                            .padding(vertical = 10.dp, horizontal = 0.dp)
                            .align(Alignment.Start),
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = ltkThemeTypography.bodyMedium
                    )
                }
            }
        }
    }
}
