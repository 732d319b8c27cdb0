/*
 * Drives a retailer list in two modes chosen by fragmentSource: in "FilterBottomSheet" mode a tap
 * toggles the retailer in a filter selection, and in any other mode a tap opens LinkNinjaFragment
 * for that retailer. update() fills the list, and when no query is set it puts the saved
 * selections first. The row layout depends on the saved selection count and on whether the search
 * view holds text, so getItemViewType, getItemCount and getRetailer must agree on header offsets.
 * Recent searches are stored as a JSON object mapping id to epoch seconds, and
 * showRecentSearchRetailers reorders the loaded retailers by that object.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.filterretailers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.OnViewHolderClickListener
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposableXmlView
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.IDataRequestAdapter
import com.cyrorio.liketoknowit.publisher_flow.advertisers.AdvertiserInfo
import com.cyrorio.liketoknowit.publisher_flow.api.response.Advertiser
import com.cyrorio.liketoknowit.publisher_flow.linkninja.LinkNinjaEnterNameFragment
import com.cyrorio.liketoknowit.publisher_flow.linkninja.LinkNinjaEnterPriceFragment
import com.cyrorio.liketoknowit.publisher_flow.linkninja.LinkNinjaFragment
import com.cyrorio.liketoknowit.publisher_flow.linkninja.LinkNinjaProductViewBottomSheet
import com.cyrorio.liketoknowit.publisher_flow.linkninja.LinkNinjaProductViewLandingBottomSheet
import com.cyrorio.liketoknowit.publisher_flow.linkninja.LinkNinjaTrainImageFragment
import com.cyrorio.liketoknowit.publisher_flow.linkninja.LinkNinjaTrainNameFragment
import com.cyrorio.liketoknowit.publisher_flow.linkninja.LinkNinjaTrainPriceFragment
import com.cyrorio.liketoknowit.publisher_flow.linkninja.RetailersViewHolder
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.widgets.NoResultsViewHolder
import java.time.Instant
import org.json.JSONObject

/**
 * fragmentView is searched for the search view and the apply button on every lookup, and
 * fragmentSource picks the holder class and the click behaviour.
 */
class FilterRetailersAdapter(
    private val context: Context,
    private val fragmentView: View,
    private val fragmentSource: String
) :
    AbstractRecyclerViewAdapter<AbstractViewHolder<*>>(),
    IDataRequestAdapter<List<Advertiser>> {
    /**
     * Title of the retailers header: update() resets it to retailers or search results, and
     * showRecentSearchRetailers sets it to recent searches.
     */
    private var resultType: String = context.getString(R.string.retailers)
    /**
     * This list and the next map are scratch buffers, cleared and rebuilt on each
     * showRecentSearchRetailers call.
     */
    private val retailersId: MutableList<String> = mutableListOf()
    private val retailersIdMap: MutableMap<String, Long?> = mutableMapOf()
    private val retailers: MutableList<Advertiser> = mutableListOf()
    /**
     * selected is the live selection, changed by taps; selectedOriginal is the saved snapshot that
     * fixes the row layout and is compared with selected to colour the apply button.
     */
    private val selected: MutableMap<String, Advertiser?> = mutableMapOf()
    private val selectedOriginal: MutableMap<String, Advertiser?> = mutableMapOf()
    /**
     * Only update() reads this, to choose between selected-first ordering and plain search
     * results; nothing in this class assigns it.
     */
    var query: String = ""

    init {
        // In filter mode the saved filters are loaded and written straight back as temporary
        // filters, so the temporary set matches the saved set before any tap.
        if (fragmentSource == "FilterBottomSheet") {
            setSelectedFromSaved()
            saveTempRetailFilters()
        }
    }

    /**
     * Ids that AdvertiserInfo cannot resolve are dropped, so selectedOriginal may be smaller than
     * the saved set. Both maps get the same entries, so the apply button starts out unchanged.
     */
    fun setSelectedFromSaved () {
        selected.clear()
        selectedOriginal.clear()
        readRetailFilters()?.forEach {
            val advertiser = AdvertiserInfo.getAdvertiserById(it)
            if (advertiser != null) {
                selected[it] = advertiser
                selectedOriginal[it] = advertiser
            }
        }
    }

    // Inflate view holder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        return when (viewType) {
            // Both header types use one holder class and differ only in the title bound later.
            SELECTED_HEADER_TYPE, RETAILERS_HEADER_TYPE ->
                FilterRetailersHeaderViewHolder(LayoutInflater.from(context), parent)
            NO_RESULTS_FOUND_TYPE -> NoResultsViewHolder.Creator().create(LayoutInflater.from(context), parent)
            else -> {
                if (fragmentSource == "FilterBottomSheet") {
                    FilterRetailersViewHolder(LayoutInflater.from(context), parent)
                } else {
                    RetailersViewHolder(LayoutInflater.from(context), parent)
                }
            }
        }
    }

    /**
     * Example: with 3 saved selections and no text, position 0 is the selected header, 1..3 are
     * retailers, 4 is the retailers header and 5 onward are retailers. With text or no selections,
     * position 0 is the single header, or the no-results row when the list is empty.
     */
    override fun getItemViewType(position: Int): Int {
        val numSelectedRetailers = selectedOriginal.size
        val searchView = getSearchView()
        return when {
            searchView?.xmlViewState?.searchQuery.isNullOrEmpty() && numSelectedRetailers > 0 ->
                when (position) {
                    0 -> SELECTED_HEADER_TYPE
                    numSelectedRetailers + 1 -> RETAILERS_HEADER_TYPE
                    else -> RETAILER_TYPE
                }
            else ->
                when (position) {
                    0 -> if (retailers.size == 0) NO_RESULTS_FOUND_TYPE else RETAILERS_HEADER_TYPE
                    else -> RETAILER_TYPE
                }
        }
    }

    /**
     * Example: 3 saved selections and 10 retailers give 12 rows with no text typed, and 11 rows
     * once text is typed.
     */
    override fun getItemCount(): Int {
        val numSelectedRetailers = selectedOriginal.size
        val searchView = getSearchView()
        return if (searchView?.xmlViewState?.searchQuery.isNullOrEmpty() && numSelectedRetailers > 0) {
            // Two header rows (selected and retailers) when no query is typed and a saved
            // selection exists, otherwise one header or the no-results row. If fewer retailers
            // are loaded than saved ones, the list ends inside the selected block, before the
            // retailers header.
            if (retailers.size < numSelectedRetailers) retailers.size + 1 else retailers.size + 2
        } else {
            retailers.size + 1
        }
    }

    // Bind view holder
    @Suppress("INACCESSIBLE_TYPE")
    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        UIUtilities.setFullSpan(holder)

        when (getItemViewType(position)) {
            SELECTED_HEADER_TYPE -> (holder as FilterRetailersHeaderViewHolder).bind(
                context.getString(R.string.selected_retailers),
                context
            )
            NO_RESULTS_FOUND_TYPE -> {
                (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams)
                    .apply {
                        // MarginLayoutParams margins are in pixels, so this spacing varies with
                        // screen density.
                        topMargin = 50
                        bottomMargin = 50
                    }
            }
            RETAILERS_HEADER_TYPE -> (holder as FilterRetailersHeaderViewHolder).bind(
                resultType,
                context
            )
            else -> {
                val retailer = getRetailer(position)
                retailer?.let {
                    // The checked state comes from the live selection, so toggled rows show their
                    // new state before anything is applied.
                    val item = Item(it, selected[it.id] != null)
                    if (fragmentSource == "FilterBottomSheet") {
                        (holder as FilterRetailersViewHolder).apply {
                            bind(item, context)
                            viewHolderSetOnClickListener(object : OnViewHolderClickListener {
                                override fun onViewHolderClick(view: View, position: Int) {
                                    // The retailer is looked up again from the position the holder
                                    // reports at click time, not from the one bound here.
                                    // notifyItemChanged then rebinds that row with its new checked
                                    // state.
                                    selectRetailer(getRetailer(position))
                                    notifyItemChanged(position)
                                }
                            })
                        }
                    } else {
                        (holder as RetailersViewHolder).apply {
                            bind(item, context)
                            viewHolderSetOnClickListener(object : OnViewHolderClickListener {
                                override fun onViewHolderClick(view: View, position: Int) {
                                    // Unlike filter mode, no row is refreshed here because the tap
                                    // navigates away.
                                    selectLinkNinjaRetailer(getRetailer(position))
                                }
                            })
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns an adapter position into an index into retailers by skipping header rows.
     */
    private fun getRetailer(position: Int): Advertiser? {
        if (fragmentSource != "FilterBottomSheet") {
            // The other mode has one header, so the index is position minus one, and position 0
            // falls back to the first retailer.
            return if (position < 1) retailers[0] else retailers[position - 1]
        }
        val searchView = getSearchView()
        // Example with 2 saved selections and no text: positions 1 and 2 map to indices 0 and 1,
        // position 3 is the header, and position 4 maps to index 2. This works because update()
        // placed the selected retailers first.
        return if (searchView?.xmlViewState?.searchQuery.isNullOrEmpty() && !selectedOriginal.isEmpty()) {
            if (position in 1..selectedOriginal.size) {
                retailers[position - 1]
            } else {
                retailers[position - 2]
            }
        } else {
            retailers[position - 1]
        }
    }

    private fun selectRetailer(retailer: Advertiser?) {
        if (retailer == null) return
        // Tapping toggles the entry, and every tap rewrites the temporary filters.
        val removedItem = selected[retailer.id]
        if (removedItem != null) {
            selected.remove(retailer.id)
        } else {
            selected[retailer.id] = retailer
        }
        saveTempRetailFilters()
        fragmentView.findViewById<TextView>(R.id.filter_apply).apply {
            // Map equality compares every id and advertiser pair. The white colour means the live
            // selection again equals the saved one, and the link colour means it differs.
            val color = if (selectedOriginal == selected) {
                ContextCompat.getColor(this@FilterRetailersAdapter.context, R.color.runway_base_white)
            } else {
                ContextCompat.getColor(this@FilterRetailersAdapter.context, R.color.runway_text_link_default)
            }
            setTextColor(color)
        }
    }

    private fun selectLinkNinjaRetailer(retailer: Advertiser?) {
        // Retailers with a blank preferred URL ignore the tap, and a retailer is recorded in
        // recent searches only when search text is present.
        if (retailer != null && retailer.preferredUrl().isNotBlank()) {
            if (!(getSearchView()?.xmlViewState?.searchQuery.isNullOrBlank())) {
                saveSearchedRetail(retailer)
            }
            KotlinExtensions.showComposableFragment(
                LinkNinjaFragment::class.java,
                bundleOf("RETAILER" to retailer),
                addToBackStack = false,
                onBack = {
                    var handled = true
                    RsApplication.appBase.homeActivityLet { home ->
                        home.supportFragmentManager.fragments.lastOrNull()?.let {
                            if (it is LinkNinjaTrainNameFragment) it.lnProductBottomSheetDelegate?.handleBack()
                            if (it is LinkNinjaEnterNameFragment) it.dialogDismissedDelegate?.dialogDismissed(null, false)
                            if (it is LinkNinjaTrainPriceFragment) it.lnProductBottomSheetDelegate?.handleBack()
                            if (it is LinkNinjaEnterPriceFragment) it.dialogDismissedDelegate?.dialogDismissed(null, false)
                            if (it is LinkNinjaTrainImageFragment) it.lnProductBottomSheetDelegate?.handleBack()
                            if (it is LinkNinjaProductViewBottomSheet) it.dialogDismissedDelegate?.dialogDismissed(null, false)
                            if (it is LinkNinjaProductViewLandingBottomSheet) it.dialogDismissedDelegate?.dialogDismissed(null, false)
                            handled = false
                        }
                    }
                    handled
                }
            )
        }
    }

    private fun saveTempRetailFilters() {
        // toSet copies the keys, so later taps do not change the set already handed over.
        val selectedIds = selected.keys.toSet()
        PublisherFlowConfig.setTempRetailerFilters(selectedIds)
    }

    private fun readRetailFilters(): Set<String>? {
        return PublisherFlowConfig.retailerFilters
    }

    private fun saveSearchedRetail(advertiser: Advertiser) {
        // This local map shadows the field of the same name and is written back as a JSON string.
        val retailersIdMap = readSearchRetailers()?.let { JSONObject(it) } ?: JSONObject()
        // Removing an existing entry first means a repeated search only refreshes its time.
        if (retailersIdMap.has(advertiser.id)) {
            retailersIdMap.remove(advertiser.id)
        }
        // Only one entry is evicted, the one with the smallest time (the first such key on ties).
        // Example: with 6 stored entries and a new id, one is evicted and the new one added,
        // leaving 6; with 5 entries none is evicted and the store grows to 6.
        if (retailersIdMap.length() > 5) {
            var oldestIndex = ""
            var oldestSearchTime = Long.MAX_VALUE
            retailersIdMap.keys().forEach {
                val searchTime = retailersIdMap.getLong(it)
                if (searchTime < oldestSearchTime) {
                    oldestSearchTime = searchTime
                    oldestIndex = it
                }
            }
            retailersIdMap.remove(oldestIndex)
        }
        retailersIdMap.put(advertiser.id, Instant.now().epochSecond)
        PublisherFlowConfig.searchRetailers = retailersIdMap.toString()
    }

    private fun readSearchRetailers(): String? {
        return PublisherFlowConfig.searchRetailers
    }

    /**
     * Returns null when the view is absent, and callers then treat the search text as empty.
     */
    private fun getSearchView(): BaseSearchComposableXmlView? {
        return fragmentView.findViewById(R.id.search_view)
    }

    /**
     * clearData is not read, and the list is always rebuilt from scratch.
     */
    override fun update(list: List<Advertiser>, clearData: Boolean) {
        resultType = context.getString(R.string.retailers)
        retailers.clear()
        if (query.isEmpty()) {
            // Example: with list [A, B, C] and saved selection {C}, the result is [C, A, B], and
            // the rest keep their incoming order.
            val sortedRetailers = list.filter { selectedOriginal.containsKey(it.id) }
            retailers.addAll(sortedRetailers + (list - sortedRetailers.toSet()))
        } else {
            resultType = context.getString(R.string.search_results)
            retailers.addAll(list)
        }
        if (fragmentSource != "FilterBottomSheet") {
            // Outside filter mode, retailers with a blank url never reach the list, so they never
            // become tappable rows.
            retailers.removeIf { it.url.isBlank() }
        }
        hideLoading()
        try {
            notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    /**
     * idx is ignored, and the count is taken after the filtering done in update().
     */
    override fun numberOfRecs(idx: Int): Int {
        return retailers.size
    }

    override fun showLoading() {
        startLoading()
    }

    override fun hideLoading() {
        stopLoading()
    }

    override fun searchTextChanged(query: String) {
    }

    /**
     * Runs only when the search box is empty and some recents are stored; otherwise the list is
     * left as it is.
     */
    fun showRecentSearchRetailers() {
        val searchText = getSearchView()?.xmlViewState?.searchQuery
        if (!searchText.isNullOrEmpty()) {
            return
        }
        val searchRetailers = readSearchRetailers()
        if (searchRetailers != null) {
            resultType = context.getString(R.string.recent_searches)
            retailersId.clear()
            retailersIdMap.clear()
            val json = JSONObject(searchRetailers)
            json.keys().forEach {
                retailersIdMap[it] = json.getLong(it)
            }
            // Sort list by date
            val sortedRetailersIdMap = retailersIdMap.toList().sortedByDescending { it.second }
            sortedRetailersIdMap.forEach {
                retailersId.add(it.first)
            }
            // Only retailers that are already loaded survive, so stored ids with no loaded
            // retailer are skipped. Example: stored {a:100, b:300, c:200} with loaded [a, b, d]
            // gives [b, a].
            retailers.removeIf { !retailersId.contains(it.id) }
            val sortedRetailers: MutableList<Advertiser> = mutableListOf()
            retailersId.forEach {
                // The first loaded advertiser with a matching id is taken for each id, newest id
                // first.
                for (advertiser in retailers) {
                    if (advertiser.id == it) {
                        sortedRetailers.add(advertiser)
                        break
                    }
                }
            }
            retailers.clear()
            retailers.addAll(sortedRetailers)
            hideLoading()
            notifyDataSetChanged()
        }
    }

    /**
     * Row model passed to both retailer holder classes, carrying the checked state.
     */
    inner class Item(val advertiser: Advertiser, val selected: Boolean)

    companion object {
        /**
         * Only the distinctness of these view type values matters to the adapter's branching.
         */
        const val SELECTED_HEADER_TYPE = 4
        const val RETAILERS_HEADER_TYPE = 5
        const val RETAILER_TYPE = 6
        const val NO_RESULTS_FOUND_TYPE = 7
    }
}
