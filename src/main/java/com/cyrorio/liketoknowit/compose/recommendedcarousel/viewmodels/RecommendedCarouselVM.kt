/*
 * Loads one publisher's LTKs and turns them into hero-image entries for a carousel. The fetch
 * reads the publisher from the profile's follow button and asks LtksByPublisherViewModel for its
 * LTKs. A non-empty result is cached in the view holder's map, copied into the item's list, and
 * passed to setRecommendedCarouselItems, which rebuilds the carousel's item contents. The
 * companion builds placeholder entries marked by a fixed hash and detects them.
 */
package com.cyrorio.liketoknowit.compose.recommendedcarousel.viewmodels

import android.os.SystemClock
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.LtkHeroImageComposableItemContent
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.recommendedcarousel.viewholders.RecommendedCarouselComposableViewHolder
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publishers.LtksByPublisherViewModel
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.SearchResultsInfo
import common.Sales
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import timber.log.Timber
import java.util.UUID

class RecommendedCarouselVM(
    val profileVM: ProfileVM,
    val carouselVM: CarouselVM,
    var ltkImageSide: Dp = 140.dp,
    var item: RecommendedCarouselComposableViewHolder.Item,
    private val fakeSaleForTesting: Sales? = null
): KoinComponent {
    /**
     * Resolved from Koin when the VM is constructed, so a matching definition must already be
     * registered.
     */
    private val ltksByPublisherViewModel: LtksByPublisherViewModel = get()

    fun fetchRecommendedCarouselComposableData() {
        val publisher = profileVM.followButtonVM.publisher.value
        val id: String = publisher.profile.id
        val displayName: String? = publisher.profile.displayName
        val startTime = SystemClock.elapsedRealtime()
        // The callback acts only on a non-empty result; a null or empty list leaves the item and
        // the carousel unchanged.
        ltksByPublisherViewModel.fetchLtksByPublisherRx(
            publisher
        ) { ltksWithPublisher ->
            if (!ltksWithPublisher.isNullOrEmpty()) {
                // Elapsed time uses the monotonic clock and is only written to the debug log.
                val ltksRequestTime = SystemClock.elapsedRealtime() - startTime
                Timber.d("fetchWhenNeeded: VM: fetchLtks(${ltksRequestTime}ms): got data for $displayName, size: ${ltksWithPublisher.size}")
                RecommendedCarouselComposableViewHolder.addLtksWithPublisherToMap(
                    id,
                    displayName,
                    ltksWithPublisher.toMutableList()
                )

                // Clearing and refilling keeps the same list object, so any other holder of that
                // reference sees the new entries.
                item.ltksWithPublisher.clear()
                item.ltksWithPublisher.addAll(ltksWithPublisher)
                // Uses the defaults: FIXED style, with width and height both equal to
                // ltkImageSide.
                setRecommendedCarouselItems(item.ltksWithPublisher)
            }
        }
    }

    fun setRecommendedCarouselItems(
        ltksWithPublisher: List<LtkWithPublisher>,
        style: Style = Style.FIXED,
        width: Dp = ltkImageSide,
        height: Dp = ltkImageSide,
        isPlayButtonVisible: Boolean = true
    ) {
        // The index becomes each entry's carousel position and the targetIndex of its selection
        // event; for example, the third LTK gets index 2.
        val newContent = ltksWithPublisher.toList().mapIndexed { index, ltkWithPublisher ->
            ltkWithPublisher.algoliaPosition = profileVM.alogliaPosition
            LtkHeroImageComposableItemContent(
                state = LtkHeroImageVM(
                    index = index,
                    ltkWithPublisher = mutableStateOf(ltkWithPublisher),
                    isPlayButtonVisible = mutableStateOf(isPlayButtonVisible),
                    side = ltkImageSide,
                    fixedWidth = mutableStateOf(width),
                    fixedHeight = mutableStateOf(height),
                    style = style,
                    sale = if (fakeSaleForTesting == null) ltkWithPublisher.getSaleForProducts() else fakeSaleForTesting
                ).also {
                    // A click first updates the search with this LTK's id when
                    // SearchResultsInfo.level is 0 or higher, then posts a selection event that
                    // asks for video playback.
                    it.onClick = {
                        if (SearchResultsInfo.level > -1) {
                            SearchResultsInfo.updateSearch(ltkWithPublisher.ltk.id)
                        }
                        MainBus.sBus.post(LtkSelectedEvent(ltkWithPublisher, playVideo = true, targetIndex = index))
                    }
                })
        }

        // Earlier contents are dropped entirely, not merged, so the carousel shows exactly the new
        // list.
        carouselVM.itemContents.clear()
        carouselVM.itemContents.addAll(newContent)
    }


    companion object {
        // Hash that marks a placeholder LTK
        const val fakeValue = "<fake>"
        /**
         * Each read builds a new instance with a random UUID id, so two placeholders never share
         * an id.
         */
        val emptyLtkWithPublisher: LtkWithPublisher
            get() {
                return LtkWithPublisher(
                    Ltk(
                        id = UUID.randomUUID().toString(),
                        hash = fakeValue,
                        _heroImage = ""
                    ),
                    Publisher(
                        ProfileLegacy()
                    )
                )
            }

        fun isFakeLtksWithPublisher(ltksWithPublisher: List<LtkWithPublisher>): Boolean {
            // Only a list of exactly one placeholder counts; an empty list or a list holding two
            // placeholders returns false.
            return ltksWithPublisher.size == 1 && isFakeLtkWithPublisher(ltksWithPublisher[0])
        }

        fun isFakeLtkWithPublisher(ltksWithPublisher: LtkWithPublisher?): Boolean {
            // A null entry, or one with a null ltk, gives null, which does not equal fakeValue, so
            // the result is false.
            return ltksWithPublisher?.ltk?.hash == fakeValue
        }
    }
}
