/*
 * Binds one recommended-profile carousel row, shown with Jetpack Compose, inside a
 * RecyclerView-style list. bind builds a RecommendedCarouselVM when the row's profile id changes,
 * then renders RecommendedCarouselComposable with it. The row's ltks come from a companion-level
 * cache keyed by profile id, which every holder shares. On a cache miss, a placeholder is shown
 * and a fetch starts after 500 ms, but only if the holder still shows that profile. updateLikes
 * later pushes like changes into the same view model.
 */
package com.cyrorio.liketoknowit.compose.recommendedcarousel.viewholders

import android.content.Context

import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileItemVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.recommendedcarousel.RecommendedCarouselComposable
import com.cyrorio.liketoknowit.compose.recommendedcarousel.viewmodels.RecommendedCarouselVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.UIUtilities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import models.AvailableSale
import models.SaleRetailer

import timber.log.Timber

/**
 * owner supplies the lifecycleScope for the delayed fetch, so that fetch is cancelled when owner
 * is destroyed.
 */
class RecommendedCarouselComposableViewHolder(val composeView: ComposeView, private val owner: LifecycleOwner) : AbstractViewHolder<RecommendedCarouselComposableViewHolder.Item>(composeView)  {
    /**
     * Holds the profile this holder currently shows. The delayed fetch reads it to decide whether
     * to fetch, and onViewRecycled clears it.
     */
    var item: Item? = null
    private lateinit var recommendedCarouselVM: RecommendedCarouselVM

    init {
        // Disposes the composition when the hosting view tree's lifecycle is destroyed, not when
        // the view is detached, so scrolling alone does not drop it.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
    }

    fun bind(item: Item?) {
        if (item != null) {
            val adapterPos = this.bindingAdapterPosition
            val name = item.profileItemVM.publisher.profile.displayName
            val prevName = this.item?.profileItemVM?.publisher?.profile?.displayName
            Timber.d("composition: vh: recommendedCarouselViewHolder bind() for ($adapterPos)$name, was $prevName")

            // The view models are rebuilt only on the first bind or when the profile id differs
            // from the last one. Rebinding the same profile keeps its view model, cached items and
            // logged-event state.
            if (!::recommendedCarouselVM.isInitialized ||
                    !item.profileItemVM.publisher.profile.id.eq(
                        this.item?.profileItemVM?.publisher?.profile?.id
                    )) {

                // item must be set before setComposableVMs, because the delayed fetch compares its
                // profile id against this field.
                this.item = item
                UIUtilities.setFullSpan(this)
                logProfileViewedEvent(item.profileItemVM.publisher.profile.id)
                setComposableVMs(item)
            }
            // Runs on every bind, including a rebind of the same profile, so the composition is
            // recreated after onViewRecycled disposed it.
            setContent()
        }
    }

    private fun setComposableVMs(item: Item) {
        val profileId = item.profileItemVM.publisher.profile.id
        val profileName = item.profileItemVM.publisher.profile.displayName

        // The order matters: recommendedCarouselVM is a lateinit, so it must exist before
        // setRecommendedCarouselItems reads it. The ltk list must also be filled before it is
        // handed to the view model.
        val carouselVM = CarouselVM()
        setRecommendedCarouselVM(carouselVM, item)
        setLtksWithPublisher(profileId, profileName, item)
        setRecommendedCarouselItems(item)
    }

    private fun setRecommendedCarouselVM(carouselVM: CarouselVM, item: Item) {
        val profileVM = ProfileVM(
            item.profileItemVM.publisher.profile.id,
        )
        recommendedCarouselVM =
            RecommendedCarouselVM(
                profileVM = profileVM,
                carouselVM = carouselVM,
                item = item
            )

        with(recommendedCarouselVM.profileVM) {
            // Copies the profile's position and follow-button wiring from the ProfileItemVM.
            // Tapping a profile posts a PublisherSelectedEvent on MainBus with the clicked
            // publisher.
            alogliaPosition = item.profileItemVM.position

            val followButtonVM =  followButtonVM
            followButtonVM.apply {
                this.publisher.value = item.profileItemVM.publisher
                followPublisherLEGACYDelegate = item.profileItemVM.followPublisherDelegate
                followEventSource = item.profileItemVM.followEventSource
            }

            onClick = {
                MainBus.sBus.post(PublisherSelectedEvent(it.publisher))
            }
        }
    }

    // Uses the cached ltks when present, otherwise shows a placeholder and fetches after a short delay
    private fun setLtksWithPublisher(
        profileId: String,
        profileName: String?,
        item: Item
    ) {
        val ltksWithPublisher = ltksWithPublisherMap[profileId]
        if (ltksWithPublisher == null) {
            // The placeholder gets this profile's publisher before it becomes the list's only
            // entry.
            item.ltksWithPublisher.clear()
            val emptyLtkWithPublisher = RecommendedCarouselVM.emptyLtkWithPublisher
            emptyLtkWithPublisher.publisher = item.profileItemVM.publisher
            item.ltksWithPublisher.add(emptyLtkWithPublisher)
            delayFetch(profileId, profileName)
        } else {
            Timber.d("fetchWhenNeeded: using cached ltks for $profileName = ${ltksWithPublisher.size}")
            item.ltksWithPublisher.clear()
            item.ltksWithPublisher.addAll(ltksWithPublisher)
        }
    }

    private fun setRecommendedCarouselItems(item: Item) {
        recommendedCarouselVM.setRecommendedCarouselItems(item.ltksWithPublisher)
    }

    private fun delayFetch(profileId: String, profileName: String?) {
        // The 500 ms wait skips fetches for rows that are scrolled past quickly. If item was
        // cleared by onViewRecycled or now holds another profile, the id check fails and nothing
        // is fetched.
        owner.lifecycleScope.launch {
            delay(500)
            if (this@RecommendedCarouselComposableViewHolder.item?.profileItemVM?.publisher?.profile?.id ==
                profileId) {
                Timber.d("fetchWhenNeeded: still on $profileName, fetching")
                recommendedCarouselVM.fetchRecommendedCarouselComposableData()
            } else {
                Timber.d("fetchWhenNeeded: no longer on $profileName, NOT fetching")
            }
        }
    }

    override fun onViewRecycled() {
        // Clearing item makes any pending delayed fetch for the old profile skip its request.
        item = null
        composeView.disposeComposition()
    }

    private fun setContent() {
        composeView.setContent {
            Timber.d("composition: vh: recommended setContent{} for ${recommendedCarouselVM.item.profileItemVM.publisher.profile.displayName}")
            RecommendedCarouselComposable(recommendedCarouselVM)
        }
    }

    private fun logProfileViewedEvent(id: String) {
        // Logs the recommendation view under the "Feed" source only for ids that AppConfig has not
        // recorded yet, then records the id so the event is sent once per id.
        if(AppConfig.hasProfileIdNotBeenLogged(id)) {
            EventTrackingManager.recommendationProfile("Feed", id)
            AppConfig.saveProfileAsLogged(id)
        }
    }

    /**
     * For each ltk on screen, finds the first incoming like whose ltk.id matches that ltk's
     * like.ltkId and copies it over. For example, with three ltks and one match, one like is
     * replaced, the list is pushed to the view model once, and the result is true. This needs bind
     * to have built recommendedCarouselVM first.
     */
    fun updateLikes(likes: MutableList<LtkWithPublisher>): Boolean {
        var changed = false
        val ltksWithPublisher = recommendedCarouselVM.item.ltksWithPublisher
        ltksWithPublisher.forEach { ltk ->
            val like = likes.firstOrNull { ltk.like?.ltkId.eq(it.ltk.id) }
            if (like != null) {
                ltk.like = like.like
                changed = true
            }
        }
        if (changed) {
            recommendedCarouselVM.setRecommendedCarouselItems(recommendedCarouselVM.item.ltksWithPublisher)
        }
        return changed
    }

    private fun getTestSale() =
        AvailableSale(
            name = "sale name!",
            startDate = "01-01-2000",
            endDate = "12-31-2999",
            includedRetailers = listOf(SaleRetailer(name = "Nordstrom")),
            backgroundColor = "#FF0000",
            textColor = "#FFFFFF",
            ltkBadgeText = "sale name!"
        )

    override fun bind(item: Item?, context: Context) {

    }

    /**
     * ltksWithPublisher is changed in place by setLtksWithPublisher and is the list given to the
     * view model.
     */
    class Item (var profileItemVM: ProfileItemVM, val ltksWithPublisher: MutableList<LtkWithPublisher> = mutableListOf())

    companion object {
        /**
         * Lives beyond any single holder, so cache-expiry jobs keep running after rows are
         * recycled. SupervisorJob keeps one failed job from cancelling the others.
         */
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        private val ltksWithPublisherMap = mutableMapOf<String, MutableList<LtkWithPublisher>>()

        fun addLtksWithPublisherToMap(
            profileId: String,
            displayName: String?,
            ltksWithPublisher: MutableList<LtkWithPublisher>
        ) {
            synchronized(ltksWithPublisherMap) {
                // A new list for the same profile id replaces the old one, and each call schedules
                // its own removal.
                ltksWithPublisherMap[profileId] = ltksWithPublisher
            }
            removeLtkWithPublisherAfterTimeout(profileId, displayName)
        }

        // Drops the cached ltks for the profile after three minutes
        private fun removeLtkWithPublisherAfterTimeout(
            profileId: String,
            profileName: String?
        ) {
            scope.launch(Dispatchers.IO) {
                delay(1000 * 60 * 3)
                if (ltksWithPublisherMap[profileId] != null) {
                    Timber.d("fetchWhenNeeded: removing from cache $profileName")
                    synchronized(ltksWithPublisherMap) {
                        ltksWithPublisherMap.remove(profileId)
                    }
                }
            }

        }
    }

}
