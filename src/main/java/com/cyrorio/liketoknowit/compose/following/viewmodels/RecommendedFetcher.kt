/*
 * Loads up to 50 recommended publishers through the Koin-injected PublishersRepository and turns
 * each one into a RecommendedCarouselVM that is appended to the shared RecommendedVM.
 * fetchRecommendedData is the guarded entry point: it runs fetchData only when no request is in
 * flight and no items exist yet, then shows the section. fetchData, notifyFetchComplete and
 * startFetching share one in-flight flag that also drives the loader. Error, success and a null
 * request all end by notifying the delegate and clearing that flag. Each carousel gets a single
 * placeholder entry carrying its publisher before its carousel items are set.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.following.interfaces.IFollowingType
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.interfaces.KeyData
import com.cyrorio.liketoknowit.compose.page.notify
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileItemVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.recommendedcarousel.viewholders.RecommendedCarouselComposableViewHolder
import com.cyrorio.liketoknowit.compose.recommendedcarousel.viewmodels.RecommendedCarouselVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.notify.NotifyType
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.PublishersRepository
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import java.util.UUID


import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * As a data class, its equality and hashing cover only owner, state and delegate, not the fetch
 * flag or the Compose states declared in the body.
 */
data class RecommendedFetcher(
    val owner: LifecycleOwner,
    var state: RecommendedVM = RecommendedVM(),
    var delegate: IFollowingType? = null
) : IFetchDataVM, KoinComponent {

    /**
     * Stops overlapping requests. startFetching(true) sets it, and only notifyFetchComplete clears
     * it; every fetchData path reaches that call.
     */
    private var isAlreadyFetching = false
    private val publishersRepository: PublishersRepository by inject()

    override var stopComposition: MutableState<Boolean> = mutableStateOf(false)
    override val refreshKey1: MutableState<String> = mutableStateOf(UUID.randomUUID().toString())

    fun fetchRecommendedData() {
        // Both conditions must hold. After a load that added items, later calls do nothing, even
        // though fetchData's own guard would let a new request run.
        if (!isAlreadyFetching && state.items.isEmpty()) {
            fetchData(owner, notify {
                Timber.d("homefeedComposable: fetchRecommendedData() done, recs: ${it.size}")
                state.isVisible.value = true
            }, null)
        }
    }

    override fun fetchData(
        owner: LifecycleOwner,
        notifyDelegate: NotifyDelegate,
        keyData: KeyData?
    ) {
        if (!isAlreadyFetching) {
            startFetching(start = true)
            val disposable: CompositeDisposable = CompositeDisposable()
            // If the repository returns null, subscribeBy is skipped and control falls through to
            // the run block, which reports zero publishers.
            publishersRepository.fetchRecommendedPublishers(50)?.subscribeBy(
                onError = {
                    Timber.e(it, "globalsearch: fetchRecommendedPublishers(): exception: $it")
                    notifyFetchComplete(notifyDelegate, null)
                },
                onSuccess = {
                    Timber.d("globalsearch: fetchRecommendedPublishers(): ${it.size}")
                    for ((index, publisher) in it.withIndex()) {
                        val recommendedCarouselState =
                            createRecommendedCarouselState(publisher, index)
                        // This must run before setRecommendedCarouselItems, which reads the list
                        // filled here.
                        setLtksWithPublisher(recommendedCarouselState)
                        setRecommendedCarouselItems(recommendedCarouselState)
                        state.items.add(recommendedCarouselState)
                    }
                    notifyFetchComplete(notifyDelegate, it)
                }
            )?.addTo(disposable) ?: run {
                notifyFetchComplete(notifyDelegate, null)
            }
        }
    }

    private fun notifyFetchComplete(
        notifyDelegate: NotifyDelegate,
        publishers: List<Publisher>?
    ) {
        // The range always starts at 0. The count is the list size, or 0 on error or a null
        // request; for example, 12 publishers gives (0, 12).
        notifyDelegate.notifyChange(NotifyType.RECOMMENDED, 0, publishers?.size ?: 0, publishers)
        startFetching(start = false)
    }

    private fun startFetching(start: Boolean) {
        isAlreadyFetching = start
        state.isShowLoader.value = start
    }

    /**
     * Creates the carousel vm for a recommended publisher
     */
    private fun createRecommendedCarouselState(
        publisher: Publisher,
        index: Int
    ): RecommendedCarouselVM {
        // The cast to FollowPublisherDelegate? lets null through but throws when delegate is
        // non-null and of another type, so delegate must be null or implement it.
        val recVM = RecommendedCarouselVM(
            ProfileVM(publisher.profile.id),
            CarouselVM(),
            item = RecommendedCarouselComposableViewHolder.Item(
                ProfileItemVM(
                    publisher,
                    followPublisherDelegate = delegate as FollowPublisherDelegate?,
                    tapFollowAnalyticsContext = { "home-feed" },
                    tapVisitProfileAnalyticsOnClick = {
                    },
                    onUpdate = {

                    },
                    position = index,
                )
            )
        )
        // Tapping the profile posts a PublisherSelectedEvent on MainBus for the tapped item's
        // publisher.
        recVM.profileVM.onClick = {
            MainBus.sBus.post(PublisherSelectedEvent(publisher = it.publisher))
        }
        // The follow button uses the same delegate as the profile item and shares that item's
        // followEventSource.
        recVM.profileVM.followButtonVM.apply {
            this.publisher.value = publisher
            this.followPublisherLEGACYDelegate = delegate as FollowPublisherDelegate?
            this.followEventSource = recVM.item.profileItemVM.followEventSource
            this.useBlueFollowTreatment = true
        }
        return recVM
    }

    private fun setLtksWithPublisher(state: RecommendedCarouselVM) {
        // Clearing first leaves the carousel with exactly one placeholder entry, even if this runs
        // again.
        state.item.ltksWithPublisher.clear()
        // RecommendedCarouselVM.emptyLtkWithPublisher builds a new placeholder on each read, so
        // setting its publisher affects only this carousel.
        val ltkWithPublisher: LtkWithPublisher = RecommendedCarouselVM.emptyLtkWithPublisher
        ltkWithPublisher.publisher = state.item.profileItemVM.publisher
        state.item.ltksWithPublisher.add(ltkWithPublisher)
        state.fetchRecommendedCarouselComposableData()
    }

    private fun setRecommendedCarouselItems(state: RecommendedCarouselVM) {
        state.setRecommendedCarouselItems(state.item.ltksWithPublisher)
    }

}
