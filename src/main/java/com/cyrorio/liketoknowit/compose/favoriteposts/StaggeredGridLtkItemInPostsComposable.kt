/*
 * Renders one post cell of a staggered grid: a hero image resolved from several post sources, an
 * optional quick-follow overlay, an optional row of up to three product thumbnails and an optional
 * footer with product and save counts. The main composable picks or builds an LtkHeroImageVM,
 * sizes it from the cell's measured width, attaches a debounced click handler that posts an
 * LtkSelectedEvent on MainBus, and hands it to LtkHeroImageComposableItemContent for drawing. The
 * chosen hero URL is written back into the LtkWithPublisher models after composition, so those
 * shared models are changed in place. Save toggles update local state, the bound PostV3 and
 * PostSavesCache before the like delegate answers, and roll back if it reports failure.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.WishIcons
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.following.setLtkHeroImageDimensions
import com.cyrorio.liketoknowit.compose.following.interfaces.IFollowingType
import com.cyrorio.liketoknowit.compose.ltkheroimage.LtkHeroImageComposableItemContent
import com.cyrorio.liketoknowit.compose.ltkheroimage.asDisplayableHeroCandidate
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.compose.productItem.productClick
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.quickfollow.viewmodels.QuickFollowVM
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.effectiveDisplayImageUrl
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.SearchResultsInfo
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import models.PostV3
import models.flows.followinglistflow.FollowingListFlow
import org.koin.compose.koinInject

/**
 * Preloaded hero state is looked up first in the lowercased id map, and the list is scanned only
 * when the map is absent or has no entry. When both postV3ForAggregateLikes and a preloaded state
 * carry a PostV3, the aggregate one is tried first for the hero image and is used first as the
 * selection event's source post.
 */
@Composable
fun StaggeredGridLtkItemInPostsComposable(
    ltkWithPublisher: LtkWithPublisher,
    ltkHeroImageStates: List<LtkHeroImageVM>? = null,
    ltkHeroImageStateById: Map<String, LtkHeroImageVM>? = null,
    delegate: IFollowingType? = null,
    index: Int,
    showQuickFollowOverlay: Boolean = true,
    alwaysShowSingleLtk: Boolean = false,
    showProductAndWishlistCounts: Boolean = false,
    likesCount: Int = 0,
    postV3ForAggregateLikes: MutableState<PostV3>? = null,
    useFixedAspectRatio: Boolean = false,
    likeDelegate: LikeLtkDelegate? = null,
    showProductThumbnails: Boolean = false,
    followPublisherDelegate: FollowPublisherDelegate? = null,
    globalSearchTapContext: GlobalSearchGridTapContext? = null
) {
    // Debounce clicks to prevent multiple navigations
    var lastClickTime by remember { mutableLongStateOf(0L) }

    // An explicit followPublisherDelegate takes precedence; otherwise the IFollowingType delegate
    // is used as the follow delegate through a cast.
    val followDelegate = followPublisherDelegate ?: (delegate as FollowPublisherDelegate)

    // Use pre-loaded state if available, looked up by id
    val ltkId = ltkWithPublisher.ltk.id
    // Lowercasing with Locale.ROOT keeps the key independent of the device locale; the map lookup
    // only hits if its keys were lowercased the same way, while the list fallback below compares
    // ignoring case instead.
    val lowerId = remember(ltkId) { ltkId.lowercase(Locale.ROOT) }
    val ltkHeroImageState = ltkHeroImageStateById?.get(lowerId)
        ?: ltkHeroImageStates?.find {
            // The id match ignores case, so "AbC" and "abc" select the same state; the first match
            // in list order wins.
            it.ltkWithPublisher.value.ltk.id.equals(ltkWithPublisher.ltk.id, ignoreCase = true)
        }

    // Video URLs, which must not be used as the hero image.
    val videoFallbackCandidate = remember(
        ltkWithPublisher.mediaObjects,
        ltkHeroImageState?.postV3
    ) {
        // The set merges video URLs from the grid model and from the preloaded PostV3, dropping
        // null, blank and duplicate URLs; it is a remember key of the hero lookup, so new media
        // objects recompute the hero choice.
        buildSet<String> {
            ltkWithPublisher.mediaObjects?.asSequence()
                ?.filter { it.type == "video" }
                ?.mapNotNull { it.mediaCdnUrl.nonBlankUrl() }
                ?.forEach { add(it) }
            ltkHeroImageState?.postV3?.mediaObjects?.asSequence()
                ?.filter { it.type == "video" }
                ?.mapNotNull { it.mediaCdnUrl.nonBlankUrl() }
                ?.forEach { add(it) }
        }
    }
    // Reading .value during composition means that replacing the post held in
    // postV3ForAggregateLikes recomposes this cell and changes the remember keys below.
    val fallbackPostV3 = postV3ForAggregateLikes?.value

    // Ten sources are tried in a fixed order, and the first one for which
    // asDisplayableHeroCandidate returns non-null wins, each checked against the video URL set:
    // the grid model's first cover photo, then the aggregate and preloaded posts' cover photos,
    // their first video thumbnails, their heroImage fields, their first picture objects, and last
    // the grid model's own heroImage. For example, with no cover photos anywhere but a thumbnailed
    // video in the aggregate post, that thumbnail is chosen before any heroImage field is
    // consulted.
    val heroImageCandidate = remember(
        ltkWithPublisher.ltk.id,
        ltkWithPublisher.ltk.heroImage,
        ltkWithPublisher.coverPhotos,
        ltkWithPublisher.mediaObjects,
        ltkHeroImageState?.postV3,
        fallbackPostV3,
        videoFallbackCandidate
    ) {
        (ltkWithPublisher.coverPhotos?.firstOrNull()?.mediaCdnUrl).asDisplayableHeroCandidate(videoFallbackCandidate) ?:
        (fallbackPostV3?.coverPhotos?.firstOrNull()?.mediaCdnUrl).asDisplayableHeroCandidate(videoFallbackCandidate) ?:
        (ltkHeroImageState?.postV3?.coverPhotos?.firstOrNull()?.mediaCdnUrl).asDisplayableHeroCandidate(videoFallbackCandidate) ?:
        (firstVideoThumbnailUrl(fallbackPostV3?.mediaObjects)).asDisplayableHeroCandidate(videoFallbackCandidate) ?:
        (firstVideoThumbnailUrl(ltkHeroImageState?.postV3?.mediaObjects)).asDisplayableHeroCandidate(videoFallbackCandidate) ?:
        (fallbackPostV3?.heroImage).asDisplayableHeroCandidate(videoFallbackCandidate) ?:
        (ltkHeroImageState?.postV3?.heroImage).asDisplayableHeroCandidate(videoFallbackCandidate) ?:
        (firstPictureUrl(fallbackPostV3?.mediaObjects)).asDisplayableHeroCandidate(videoFallbackCandidate) ?:
        (firstPictureUrl(ltkHeroImageState?.postV3?.mediaObjects)).asDisplayableHeroCandidate(videoFallbackCandidate) ?:
        (ltkWithPublisher.ltk.heroImage).asDisplayableHeroCandidate(videoFallbackCandidate)
    }

    // Write the resolved hero image back to models that have none.
    SideEffect {
        // SideEffect runs after every successful composition; the blank check limits the write to
        // models with no hero yet, so an existing heroImage is never replaced. The second write
        // patches the model reached through the preloaded state's own reference.
        if (ltkWithPublisher.ltk.heroImage.isNullOrBlank() && !heroImageCandidate.isNullOrBlank()) {
            ltkWithPublisher.ltk.heroImage = heroImageCandidate
            ltkHeroImageState?.ltkWithPublisher?.value?.ltk?.heroImage = heroImageCandidate
        }
    }


    // BoxWithConstraints supplies maxWidth, the measured cell width from which every hero image
    // size below is derived.
    BoxWithConstraints {
        val postV3ForHeroVm = fallbackPostV3 ?: ltkHeroImageState?.postV3
        // Reuse existing state if provided, otherwise create on-demand
        val ltkHeroImageVM = if (useFixedAspectRatio) {
            // In fixed-aspect mode a new view model is always built and the preloaded state is not
            // reused; maxWidth is a key, so a width change rebuilds it.
            remember(ltkWithPublisher, ltkHeroImageState, useFixedAspectRatio, maxWidth, fallbackPostV3) {
                getLtkHeroImageVM(ltkWithPublisher, maxWidth, index, true, postV3ForHeroVm)
            }
        } else {
            remember(ltkWithPublisher, ltkHeroImageState, useFixedAspectRatio, maxWidth, fallbackPostV3) {
                // Otherwise the preloaded state, if any, is kept and resized to the new width
                // through setLtkHeroImageDimensions; only when there is none is a new FIXED_WIDTH
                // view model built, with the aggregate post as its source.
                ltkHeroImageState?.let {
                    // Reusing existing state, update dimensions
                    setLtkHeroImageDimensions(it, maxWidth)
                    it
                } ?: getLtkHeroImageVM(ltkWithPublisher, maxWidth, index, false, fallbackPostV3)
            }
        }

        // With thumbnails or counts under the image, the sizes are overridden on each composition
        // to a 3dp side inset: for a 180dp cell the side is 174dp and the height 174 × 1.25 =
        // 217.5dp, a 4:5 box. This replaces the 6dp padding and width that getLtkHeroImageVM set.
        if (useFixedAspectRatio && (showProductThumbnails || showProductAndWishlistCounts)) {
            val padding = 3.dp
            ltkHeroImageVM.padding = PaddingValues(padding, 0.dp, padding, 0.dp)
            val squareSide = maxWidth - padding * 2
            ltkHeroImageVM.fixedWidth.value = squareSide
            ltkHeroImageVM.fixedHeight.value = squareSide * 1.25f
            ltkHeroImageVM.side = squareSide
        }

        // Create QuickFollowVM only if overlay is enabled
        ltkHeroImageVM.quickFollowState = if (showQuickFollowOverlay) {
            createQuickFollowState(ltkWithPublisher, followDelegate)
        } else {
            null
        }
        // Set to true on each composition, including on a reused preloaded view model.
        ltkHeroImageVM.isPlayButtonVisible.value = true
        // The handler is remembered on these keys, but lastClickTime is read through its delegated
        // state, so the debounce always sees the latest value. A tap at time t stores t + 1000, so
        // further taps before t + 1000 ms are ignored; the first tap always passes because
        // lastClickTime starts at 0.
        ltkHeroImageVM.onClick = remember(
            ltkHeroImageVM,
            globalSearchTapContext,
            index,
            alwaysShowSingleLtk,
            postV3ForAggregateLikes,
            ltkHeroImageState
        ) {
            { _: LtkWithPublisher ->
                if ((System.currentTimeMillis() >= lastClickTime)) {
                    lastClickTime = System.currentTimeMillis() + 1000
                    // The event carries the view model's current LtkWithPublisher; the lambda's
                    // own argument is ignored.
                    val ltk = ltkHeroImageVM.ltkWithPublisher.value
                    // Global search taps also update search results info, mark the event
                    // fromGlobalSearch, may send a search-tap tracking event and report a click
                    // through Eventing.
                    if (globalSearchTapContext != null) {
                        // The search update runs only when SearchResultsInfo.level is above -1.
                        if (SearchResultsInfo.level > -1) {
                            SearchResultsInfo.updateSearch(ltk.ltk.id, true, true)
                        }
                        val ltkSelectEvent = LtkSelectedEvent(ltk, indexClickedFrom = index)
                        ltkSelectEvent.alwaysShowSingleLtk = alwaysShowSingleLtk
                        ltkSelectEvent.sourcePostV3 = (postV3ForAggregateLikes?.value ?: ltkHeroImageState?.postV3)
                        ltkSelectEvent.fromGlobalSearch = true
                        MainBus.sBus.post(ltkSelectEvent)
                        if (ltk.isFromSearch) {
                            // Sent only for posts marked isFromSearch; clickPosition fills two of
                            // the arguments, and the first-20 id lists come from the tap context.
                            EventTrackingManager.creatorShopSearchTap(
                                ltk.searchQuery,
                                ltk.clickPosition,
                                ltk.ltk.id,
                                null,
                                ltk.clickPosition,
                                null,
                                globalSearchTapContext.first20PostIds,
                                globalSearchTapContext.first20CreatorIds
                            )
                        }
                        // Eventing receives a new FIXED_WIDTH view model built around the same
                        // post and index, not the one on screen.
                        Eventing.onClickedEvent(
                            LtkHeroImageVM(
                                index,
                                mutableStateOf(ltk),
                                style = Style.FIXED_WIDTH
                            )
                        )
                    } else {
                        // Outside global search the same selection event is posted without the
                        // search update or tracking calls.
                        val ltkSelectEvent = LtkSelectedEvent(ltk, indexClickedFrom = index)
                        ltkSelectEvent.alwaysShowSingleLtk = alwaysShowSingleLtk
                        // Prefer postV3ForAggregateLikes, fall back to ltkHeroImageState?.postV3.
                        ltkSelectEvent.sourcePostV3 = postV3ForAggregateLikes?.value ?: ltkHeroImageState?.postV3
                        MainBus.sBus.post(ltkSelectEvent)
                    }
                }
            }
        }

        // The hero image comes first, then the thumbnail row, then the footer, and each optional
        // section is followed by a 12dp spacer.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Box(
                contentAlignment = Alignment.TopStart
            ) {
                LtkHeroImageComposableItemContent(ltkHeroImageVM).ItemContent()
            }
            if (showProductThumbnails) {
                ProductThumbnailRow(publisher = ltkWithPublisher)
                Spacer(Modifier.height(12.dp))
            }
            if (showProductAndWishlistCounts) {
                // Loaded products are counted when present, otherwise the id list, otherwise 0; an
                // empty but non-null products list gives 0 without consulting productIds.
                val productCount = ltkWithPublisher.products?.size
                    ?: ltkWithPublisher.ltk.productIds?.size
                    ?: 0
                PostFooterCountsRow(
                    productCount = productCount,
                    likesCount = likesCount,
                    publisher = ltkWithPublisher,
                    delegate = likeDelegate,
                    postV3ForAggregateLikes = postV3ForAggregateLikes
                )
                Spacer(Modifier.height(12.dp))
            }
        }
    }
}

/**
 * Null and blank strings both become null so callers can chain with ?: and mapNotNull.
 */
private fun String?.nonBlankUrl(): String? = this?.takeIf { it.isNotBlank() }

/**
 * Only the first video object is examined; if it has no thumbnails the result is null even when a
 * later video has one.
 */
private fun firstVideoThumbnailUrl(mediaObjects: List<models.MediaObject>?): String? =
    mediaObjects
        ?.firstOrNull { it.type == "video" }
        ?.thumbnails
        ?.firstOrNull()
        ?.mediaCdnUrl

/**
 * The first "picture" object's URL is returned as is; a blank URL is left for the caller's
 * candidate check.
 */
private fun firstPictureUrl(mediaObjects: List<models.MediaObject>?): String? =
    mediaObjects
        ?.firstOrNull { it.type == "picture" }
        ?.mediaCdnUrl

/** Footer with product count (left) and wishlist count + icon (right). */
@Composable
private fun PostFooterCountsRow(
    productCount: Int,
    likesCount: Int,
    publisher: LtkWithPublisher,
    delegate: LikeLtkDelegate?,
    postV3ForAggregateLikes: MutableState<PostV3>?
) {
    // Counts and saved flags are read through the injected PostSavesCache, with likesCount and
    // publisher.isLiked() passed in alongside the id.
    val cache: PostSavesCache = koinInject()
    // A null id becomes an empty string; blank ids are still read from the cache but are never
    // written to it by the click handler.
    val ltkId = publisher.ltk.id ?: ""
    // These states are remembered per id, so they survive recomposition and reset only when the
    // cell shows a different post.
    val isSaved = remember(ltkId) { mutableStateOf(cache.effectiveSavedByViewer(ltkId, false, publisher.isLiked())) }
    val displayCount = remember(ltkId) { mutableIntStateOf(cache.effectiveDisplayCount(ltkId, null, likesCount)) }
    val pending = remember(ltkId) { mutableStateOf(false) }

    // The values are re-read from the cache when the caller's likesCount changes, because the
    // remember blocks above are keyed on the id alone.
    LaunchedEffect(ltkId, likesCount) {
        displayCount.intValue = cache.effectiveDisplayCount(ltkId, null, likesCount)
        isSaved.value = cache.effectiveSavedByViewer(ltkId, false, publisher.isLiked())
    }
    // Collection runs for as long as the id is unchanged, and ids from the updates flow are
    // matched to this post ignoring case.
    LaunchedEffect(ltkId) {
        cache.updates.collect { updatedId ->
            if (updatedId.equals(ltkId, ignoreCase = true)) {
                displayCount.intValue = cache.effectiveDisplayCount(ltkId, null, likesCount)
                isSaved.value = cache.effectiveSavedByViewer(ltkId, false, publisher.isLiked())
            }
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 6.dp)
            .padding(top = 4.dp, bottom = 0.dp)
            .testTag("PostFooterCountsRow"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = "$productCount products",
            style = RunwayTypography.subtitle3,
            color = TextColors.weak
        )
        // The count and heart are clickable only when a like delegate is given; indication = null
        // suppresses the ripple.
        Row(
            modifier = Modifier
                .testTag("PostFooterHeart")
                .then(
                    if (delegate != null) {
                        val interactionSource = remember { MutableInteractionSource() }
                        Modifier.clickable(
                            interactionSource = interactionSource,
                            indication = null
                        ) {
                            // pending blocks new taps until the delegate's callback runs, so at
                            // most one request is in flight per cell.
                            if (pending.value) return@clickable
                            val loved = isSaved.value
                            // Saved with count 5 becomes unsaved with 4, unsaved with 5 becomes
                            // saved with 6, and saved with 0 stays at 0 because of coerceAtLeast.
                            val newCount = if (loved) (displayCount.intValue - 1).coerceAtLeast(0) else displayCount.intValue + 1
                            val oldLoved = loved
                            val oldCount = displayCount.intValue

                            // The new state is applied to the local states, the bound PostV3 and
                            // the cache before the request, so the UI changes at once.
                            pending.value = true
                            isSaved.value = !loved
                            displayCount.intValue = newCount
                            postV3ForAggregateLikes?.value?.setLikesCountImmediate(newCount)
                            if (ltkId.isNotBlank()) {
                                cache.setOptimisticCount(ltkId, newCount, !loved)
                            }

                            // The request direction follows the saved state from before the tap.
                            if (loved) {
                                delegate.unlikeLtk(publisher) { success ->
                                    pending.value = false
                                    // On failure the local states, the PostV3 and the cache are
                                    // all restored to the values captured before the tap; on
                                    // success the new values stay.
                                    if (!success) {
                                        isSaved.value = oldLoved
                                        displayCount.intValue = oldCount
                                        postV3ForAggregateLikes?.value?.setLikesCountImmediate(oldCount)
                                        if (ltkId.isNotBlank()) {
                                            cache.setOptimisticCount(ltkId, oldCount, oldLoved)
                                        }
                                    }
                                }
                            } else {
                                // The like path mirrors the unlike path, rollback included, and
                                // reports LikedSource.DISCOVER.
                                delegate.likeLtk(publisher, LikedSource.DISCOVER, false) { success ->
                                    pending.value = false
                                    if (!success) {
                                        isSaved.value = oldLoved
                                        displayCount.intValue = oldCount
                                        postV3ForAggregateLikes?.value?.setLikesCountImmediate(oldCount)
                                        if (ltkId.isNotBlank()) {
                                            cache.setOptimisticCount(ltkId, oldCount, oldLoved)
                                        }
                                    }
                                }
                            }
                        }
                    } else Modifier
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                displayCount.intValue.toString(),
                style = RunwayTypography.subtitle3,
                color = TextColors.weak
            )
            Spacer(Modifier.width(2.dp))
            // The filled icon shows while saved and the empty one otherwise.
            Icon(
                painter = painterResource(if (isSaved.value) WishIcons.filled else WishIcons.empty),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = TextColors.weak
            )
        }
    }
}

/** Shows up to 3 product thumbnails in a 1:1 row. Tap invokes productClick with LtkWithProduct. */
@Composable
private fun ProductThumbnailRow(publisher: LtkWithPublisher) {
    // Nothing is drawn for posts without product ids.
    val hasProductIds = !publisher.ltk.productIds.isNullOrEmpty()
    if (!hasProductIds) return

    val ltkId = publisher.ltk.id
    // At most three products are held; the state is remembered per id, so products that arrive
    // later are adopted only by the effect below.
    val products = remember(ltkId) {
        mutableStateOf(publisher.products?.take(3) ?: emptyList())
    }
    val publisherProductsSize = publisher.products?.size ?: 0

    // If publisher.products arrives later, pick it up.
    LaunchedEffect(ltkId, publisherProductsSize) {
        // Keyed on the list size, the effect reruns when products are attached to the model, and
        // it fills the row only while it is still empty, never replacing products already shown.
        val fromPublisher = publisher.products?.take(3) ?: emptyList()
        if (products.value.isEmpty() && fromPublisher.isNotEmpty()) {
            products.value = fromPublisher
        }
    }

    // Detect whether the composable is actually rendering by reading visibility from
    // the laid-out layout, then gate fallback work behind Compose observable state.
    if (products.value.isEmpty()) {
        // The 1dp spacer below sets rendered whenever its bounds in the window gain or lose
        // height, and noProductsFound becomes true only once it is visible and neither the state
        // nor the model holds products.
        val rendered = remember(ltkId) { mutableStateOf(false) }
        val noProductsFound = remember(ltkId, publisherProductsSize) {
            derivedStateOf { rendered.value && products.value.isEmpty() && publisher.products.isNullOrEmpty() }
        }

        // Tracks whether this row currently has non-zero bounds in the window.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .onGloballyPositioned { coords ->
                    val visible = coords.boundsInWindow().let { it.bottom - it.top } > 0f
                    // Writing only on change avoids a recomposition on every layout pass.
                    if (visible != rendered.value) rendered.value = visible
                }
        )

        // Fallback: fetch if rendered and no products found.
        // This only triggers once no cheap sources (publisher.products) are available.
        if (noProductsFound.value) {
            // Keyed on the id, the fetch runs once per post while the condition holds; the model
            // is checked again first in case products arrived in the meantime.
            LaunchedEffect(ltkId) {
                publisher.products?.takeIf { it.isNotEmpty() }?.let {
                    products.value = it.take(3)
                    return@LaunchedEffect
                }
                // fetchProductsForRow runs on the IO dispatcher with the post's product ids; an
                // empty result leaves the row empty and the model unchanged.
                val fetched = withContext(Dispatchers.IO) {
                    fetchProductsForRow(publisher.ltk.productIds ?: emptyList())
                }
                if (fetched.isNotEmpty()) {
                    // The full list is stored on the shared model, so the footer count and later
                    // compositions can use it, while the row keeps the first three.
                    publisher.products = fetched
                    products.value = fetched.take(3)
                }
            }
        }
        // While products are missing only the 1dp spacer is emitted, never the thumbnail row.
        return
    }

    val productList = products.value
    val context = LocalContext.current
    // allProducts holds only the shown products, so productClick receives at most three, not the
    // post's full list.
    val allProducts = remember(ltkId, productList) {
        productList.map { LtkWithProduct(publisher, it) }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 3.dp, top = 4.dp, end = 3.dp, bottom = 0.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        productList.forEach { product ->
            val ltkWithProduct = remember(product.id) { LtkWithProduct(publisher, product) }
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(product.effectiveDisplayImageUrl())
                    .crossfade(true)
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .weight(1f)
                    .aspectRatio(1f)
                    .clickable { productClick(ltkWithProduct, allProducts) },
                contentScale = ContentScale.Crop
            )
        }
        // Weighted spacers fill the missing slots so each thumbnail keeps its share of the row:
        // with two products one spacer is added and every image is still a third of the width,
        // less the 4dp gaps.
        repeat(3 - productList.size) {
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Creates a QuickFollowVM for the grid item's quick-follow overlay.
 */
private fun createQuickFollowState(ltkWithPublisher: LtkWithPublisher, delegate: FollowPublisherDelegate): QuickFollowVM {
    // When the publisher has no profile, id and cacheKey each get a separate random UUID, so the
    // two values differ.
    val profileVM = ProfileVM(
        id = ltkWithPublisher.publisher?.profile?.id ?: UUID.randomUUID().toString(),
        followButtonVM = FollowButtonVM.create(
            cacheKey = ltkWithPublisher.publisher?.profile?.id ?: UUID.randomUUID().toString(),
            isFollowButtonVisible = mutableStateOf(false),
            followPublisherLEGACYDelegate = delegate,
            publisher = mutableStateOf(ltkWithPublisher.publisher ?: Publisher(ProfileLegacy(""))),
            followButtonType = "AVATAR_WITH_FOLLOW_BUTTON",
        ),
        onClick = { values ->
            val publisher = ltkWithPublisher.publisher?.profile
            if (publisher != null) {
                // A tap opens the publisher when it is already followed and otherwise follows it
                // by profile id through FollowingListFlow; without a profile nothing happens.
                if (publisher.followerFlow.isFollowing.value) {
                    MainBus.sBus.post(PublisherSelectedEvent(Publisher(publisher)))
                } else {
                    FollowingListFlow.follow(publisher.id)
                }
            }
        }
    )

    val quickFollowVM = QuickFollowVM(
        ltkWithPublisher = ltkWithPublisher,
        profileVM = profileVM
    )
    quickFollowVM.topPadding = 0.dp
    return quickFollowVM
}

/**
 * Creates a LtkHeroImageVM for use in LazyGrid items.
 * This can be reused with the HeroImage composable item content.
 */
private fun getLtkHeroImageVM(
    ltkWithPublisher: LtkWithPublisher,
    width: Dp,
    index: Int,
    useFixedAspectRatio: Boolean = false,
    /** Post attached to the selection event as its source. */
    sourcePostV3: PostV3? = null
): LtkHeroImageVM {

    // The cell is inset 6dp per side: a 180dp width gives 168dp, and in fixed mode an image 168 ×
    // 1.25 = 210dp tall.
    val cellWidth = width - (6.dp * 2f)
    val result = if (useFixedAspectRatio) {
        // Fixed mode uses Style.FIXED with an explicit width and height and no top padding; the
        // other branch uses Style.FIXED_WIDTH with 6dp on all sides and no fixed height.
        LtkHeroImageVM(
            index = index,
            ltkWithPublisher = mutableStateOf(ltkWithPublisher),
            padding = PaddingValues(bottom = 6.dp, top = 0.dp, end = 6.dp, start = 6.dp),
            side = cellWidth,
            style = Style.FIXED,
            fixedWidth = mutableStateOf(cellWidth),
            fixedHeight = mutableStateOf(cellWidth * 1.25f)
        )
    } else {
        LtkHeroImageVM(
            index = index,
            ltkWithPublisher = mutableStateOf(ltkWithPublisher),
            padding = PaddingValues(6.dp),
            side = cellWidth,
            style = Style.FIXED_WIDTH
        )
    }
    // The view model stores the same post that its click handler attaches to the selection event.
    result.postV3 = sourcePostV3
    
    // Set onClick callback to handle ltk selection
    result.onClick = { ltk ->
        if (NetworkUtilities.isOnlineOrToast()) {
            // The event is posted only when NetworkUtilities.isOnlineOrToast() returns true, and
            // it uses the captured ltkWithPublisher and index rather than the callback argument.
            val ltkSelectEvent = LtkSelectedEvent(ltkWithPublisher, indexClickedFrom = index)
            ltkSelectEvent.sourcePostV3 = sourcePostV3
            MainBus.sBus.post(ltkSelectEvent)
        }
    }
    
    return result
}
