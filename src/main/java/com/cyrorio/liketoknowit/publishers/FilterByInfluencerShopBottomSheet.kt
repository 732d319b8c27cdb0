/*
 * A Fragment that shows a Compose screen for picking retailers and media types to filter by. The
 * caller must set retailers, mediaTypes, query and displayName before the view is created.
 * onCreateView copies the two sets into a FilterByViewModel, and onViewCreated starts loading
 * retailers. The "show results" callback passes the chosen filters to sortFilterDelegate, logs an
 * analytics event and pops the app backstack. While the fragment is resumed, events on the main
 * Otto bus can clear all selected retailers or all selected media types.
 */
package com.cyrorio.liketoknowit.publishers

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.databinding.FilterByBottomSheetBinding
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.FetchDelegate
import com.cyrorio.liketoknowit.publishers.compose.FilterByInfluencerShopScreen
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.search.globalsearch.helpers.RecyclerViewLoader
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycle
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import org.koin.core.Koin
import org.koin.core.component.KoinComponent

class FilterByInfluencerShopBottomSheet : Fragment(), BottomSheetDelegate, KoinComponent,
    FetchDelegate {

    /**
     * These lateinit values are read in onCreateView and onViewCreated, so reading one before it
     * is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var retailers: Set<String>
    lateinit var mediaTypes: Set<String>
    lateinit var query: String
    lateinit var displayName: String
    var sortFilterDelegate: SortFilterDelegate? = null
    private lateinit var binding: FilterByBottomSheetBinding
    private var fetching = false
    /**
     * The view model is built on first access and then kept for this fragment instance.
     */
    private val filterByViewModel by lazy { FilterByViewModel(this) }
    override var followPublisherDelegate: FollowPublisherDelegate? = null

    override val scope: CoroutineScope
        // viewLifecycleOwner is only available between onCreateView and onDestroyView, so reading
        // this outside that window throws.
        get() = viewLifecycleOwner.lifecycleScope

    /**
     * This returns a lambda, so binding.root is read only when the lambda is called, after
     * onCreateView has assigned binding.
     */
    override val parent: () -> ViewGroup
        get() = {
            binding.root
        }

    override fun unWishForProduct(wish: Wish) {
    }

    override fun requestDataRefresh() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Copying the previously applied filters in makes the screen open with them already
        // selected.
        if (retailers.isNotEmpty()) {
            filterByViewModel.selectedRetailers.addAll(retailers)
        }
        if (mediaTypes.isNotEmpty()) {
            filterByViewModel.selectedMediaTypes.addAll(mediaTypes)
        }
        // attachToParent is false because the fragment manager attaches the returned view itself.
        binding = FilterByBottomSheetBinding.inflate(inflater, container, false)
        binding.list.setContent {
            // showBottomSheet.value is read inside composition, so setting it to false below
            // removes the screen on the next recomposition.
            if (filterByViewModel.showBottomSheet.value) {
                // The first callback applies the filters and the second only closes. The apply
                // callback reads its selections from the view model, not from its own lambda
                // parameters.
                FilterByInfluencerShopScreen(filterByViewModel,
                    { retailers, mediaTypes ->
                    sortFilterDelegate?.filterByShowResultsEvent(filterByViewModel.selectedRetailers, filterByViewModel.selectedMediaTypes)

                    // For example, one selected retailer and no media types gives "retailer". If
                    // both sets are empty, the result is "" and no event is logged.
                    val retailerAndMediaType = if (filterByViewModel.selectedRetailers.isNotEmpty() && filterByViewModel.selectedMediaTypes.isNotEmpty()) "retailer and media" else if (filterByViewModel.selectedRetailers.isNotEmpty()) "retailer" else if (filterByViewModel.selectedMediaTypes.isNotEmpty()) "media" else ""

                    if (retailerAndMediaType.isNotEmpty()) {
                        val jsonObject = JSONObject()
                        jsonObject.put("source", "publisher")
                        jsonObject.put("type", retailerAndMediaType)
                        Eventing.logEvent(
                            "/page/publisher/filtering/show-result",
                            jsonObject
                        )
                    }

                    // The screen is hidden before the backstack pops, so it is already out of
                    // composition when navigation leaves.
                    filterByViewModel.showBottomSheet.value = false
                    Backstack.onAppBack()
                }, { Backstack.onAppBack() })
            }
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means bus events reach this fragment only
        // while it is resumed.
        MainBus.sBus.register(this)
    }

    @Subscribe
    fun onAllRetailerEvent(event: AllRetailerEvent) {
        filterByViewModel.selectedRetailers.clear()
    }

    @Subscribe
    fun onAllMediaEvent(event: AllMediaEvent) {
        filterByViewModel.selectedMediaTypes.clear()
    }

    override fun onPause() {
        super.onPause()
        MainBus.sBus.unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // isFetching reports true from this point until setFetching(false) is called.
        fetching = true
        filterByViewModel.fetchRetailers(context, displayName, query)
    }

    override fun dismiss() {
        // requireContext throws if the fragment is not attached when dismiss is called.
        UIUtilities.hideSoftInputForView(requireContext())
    }

    override val lifeCycleDelegate: LifeCycleDelegate
        get() = LifeCycle(this, null)

    override fun isFetching(): Boolean {
        return fetching
    }

    override fun setFetching(isFetching: Boolean) {
        fetching = isFetching
    }

    override val loader: RecyclerViewLoader?
        get() = null

    override fun onRefreshingStateChanged(isRefreshing: Boolean) {
    }
}
