/*
 * Reads the opening HashtagSelectedEvent from its arguments and sets the toolbar title. It then
 * feeds the adapter from the view model's result LiveData, filled page by page by an
 * infinite-scroll listener. With the follow switch on, loading goes through a one-shot filtered
 * fetch instead: its callback updates the adapter on the main thread, and infinite scroll is
 * paused. Refresh and the filter both clear the adapter and the view model's paging state before
 * page one is loaded.
 */
package com.cyrorio.liketoknowit.hashtags

import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cyrorio.liketoknowit.discover.LtksFragment
import com.cyrorio.liketoknowit.gridlayout.NpaStaggeredGridLayoutManager
import com.cyrorio.liketoknowit.hashtags.delegates.HashtagFilterDelegate
import com.cyrorio.liketoknowit.utilities.InfiniteScrollListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import models.StaticHashTag
import models.flows.switchflow.SwitchFlow

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The LTKs of one hashtag ([ARG_HASHTAG_SELECTED_EVENT] holds the [HashtagSelectedEvent] that opened
 * it) as a two-column grid under the hashtag's header, a page at a time; the filter row limits the
 * list to creators the user follows.
 */
class SearchLtksByHashtagFragment : LtksFragment<SearchLtksByHashtagAdapter>(), HashtagFilterDelegate {

    /**
     * Fragment-scoped Koin view model, so its paging state and results outlive the fragment's
     * view.
     */
    private val viewModel: SearchLtksByHashtagViewModel by viewModel()

    private val event: HashtagSelectedEvent by lazy {
        // A missing or wrongly typed argument falls back to an empty event, so the screen still
        // opens.
        arguments?.getSerializable(ARG_HASHTAG_SELECTED_EVENT) as? HashtagSelectedEvent
            ?: HashtagSelectedEvent()
    }

    /**
     * A getter, so each read builds a fresh empty StaticHashTag when the event has none.
     */
    private val hashtag: StaticHashTag get() = event.hashtag ?: StaticHashTag()

    /**
     * Its state picks the fetch used by filterHashtag and decides whether scrolling may load more.
     */
    private val followSwitchFlow = SwitchFlow()

    /**
     * Lazy because requireContext needs the fragment to be attached; the fragment serves as every
     * delegate.
     */
    override val adapter: SearchLtksByHashtagAdapter by lazy {
        SearchLtksByHashtagAdapter(
            arguments = arguments ?: Bundle(),
            context = requireContext(),
            hashtagFilterDelegate = this,
            lifeCycleDelegate = this,
            followSwitchFlow = followSwitchFlow,
            requestManager = Glide.with(this),
            likeLtkDelegate = this,
            followPublisherDelegate = this,
            stopLoadingDelegate = this
        ).apply { setRequiredInfo(fromDiscoverHashtag = true) }
    }

    /**
     * A getter, so each read creates a new layout manager.
     */
    override val layoutManager: RecyclerView.LayoutManager
        get() = NpaStaggeredGridLayoutManager(GRID_COLUMNS, RecyclerView.VERTICAL)

    /**
     * An empty decoration that adds no spacing.
     */
    override val itemDecoration: RecyclerView.ItemDecoration by lazy { object : RecyclerView.ItemDecoration() {} }

    override val trackingName: String = TRACKING_NAME

    override val showFilterToggle: Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        // The event's title is used first, with the hashtag's own title as the fallback.
        setToolbarTitle(event.title ?: hashtag.title)

        // Every response ends the loading state; a null or failed response leaves the list
        // unchanged.
        viewModel.result.observe(viewLifecycleOwner) { response ->
            stopLoading()
            if (response != null && response.isSuccessful) {
                adapter.update(response.data?.list)
            }
        }
        recyclerView?.addOnScrollListener(object : InfiniteScrollListener<SearchLtksByHashtagAdapter>(layoutManager = null, adapter = adapter) {
            // More pages load only while unfiltered, because the filtered path fetches a single
            // page with no cursor.
            override fun shouldFetchMoreData(): Boolean = !followSwitchFlow.isChecked.value && viewModel.areThereMoreLtks()

            override fun onFetchMoreData() {
                adapter.startLoading()
                viewModel.fetchLtks(hashtag)
            }
        })
        // Skipped when the adapter already holds LTKs, for example after the view is recreated, so
        // those pages are not fetched again.
        if (!adapter.hasLtks()) {
            adapter.startLoading()
            viewModel.fetchLtks(hashtag)
        }
    }

    override fun requestDataRefresh() {
        super.requestDataRefresh()
        // After the base refresh, reloads from page one using the switch's current state.
        filterHashtag()
    }

    /** Loads the list again from its first page, filtered to followed creators while the switch is on. */
    override fun filterHashtag() {
        // The adapter, the view model's meta and lastNext are all reset first, so the next fetch
        // starts from the first page.
        adapter.clear()
        viewModel.clearMeta()
        viewModel.lastNext = ""
        adapter.startLoading()
        if (followSwitchFlow.isChecked.value) {
            // A null lastId asks for the first page of LTKs from followed creators.
            viewModel.fetchFilteredLtksByHashtag(
                hashtag = hashtag.key,
                filter = SearchLtksByHashtagViewModel.FILTER_BY_FOLLOWING,
                lastId = null
            ) { delta ->
                val ltks = delta.getLtksWithPublisher()
                // Moves the update onto the main thread through a coroutine tied to the fragment's
                // lifecycle.
                lifecycleScope.launch(Dispatchers.Main) {
                    adapter.update(ltks)
                    stopLoading()
                }
            }
        } else {
            // Without the filter, the result arrives through the LiveData observed in
            // onViewCreated.
            viewModel.fetchLtks(hashtag)
        }
    }

    companion object {
        /**
         * Screen name passed to tracking.
         */
        const val TRACKING_NAME = "hashtag"
        /**
         * Bundle key under which the opening event is stored as a Serializable.
         */
        const val ARG_HASHTAG_SELECTED_EVENT = "ARG_HASHTAG_SELECTED_EVENT"
    }
}
