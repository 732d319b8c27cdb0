/*
 * Shows a vertical list of recommended profiles for the device's country, with a toolbar whose
 * back arrow calls the activity's back press. The country is the region of the first locale in the
 * current resource configuration and is passed to the recommended profiles view model. The first
 * view creation and each reconnection call fetchCountryFollowers, while the infinite scroll
 * listener calls fetchCountryInfluencers. The fragment is also the adapter's follow and lifecycle
 * delegate: following a publisher sends the request through the follower view model and removes
 * that publisher from the country list. Network listening is registered in onViewCreated and
 * unregistered in onDestroyView.
 */
package com.cyrorio.liketoknowit.influencercarousel.country

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.core.os.ConfigurationCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.databinding.CountryBottomSheetRecommendedProfileBinding
import com.cyrorio.liketoknowit.delegates.DynamicCurrentFragmentDelegate
import com.cyrorio.liketoknowit.influencercarousel.bottomsheet.RecommendedProfilesAdapter
import com.cyrorio.liketoknowit.influencercarousel.delegates.RecommendedProfilesFragmentDelegate
import com.cyrorio.liketoknowit.influencercarousel.viewmodels.RecommendedProfilesViewModel
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.linearlayout.NpaLinearLayoutManager
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.helpers.NetworkConnectionChange
import com.cyrorio.liketoknowit.search.globalsearch.helpers.RecyclerViewLoader
import com.cyrorio.liketoknowit.utilities.InfiniteScrollListener
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

import kotlinx.coroutines.CoroutineScope

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CountryActiveInfluencersFragment : BaseFragment(), LifeCycleDelegate, KoinComponent, FollowPublisherDelegate, RecommendedProfilesFragmentDelegate, DynamicCurrentFragmentDelegate {

    companion object {
        private const val ARG_VIEW_TYPE = "ARG_VIEW_TYPE"

        /**
         * The view type goes into the arguments bundle so that it is still there when the system
         * recreates the fragment.
         */
        fun newInstance(viewType: Int): CountryActiveInfluencersFragment = CountryActiveInfluencersFragment().apply {
            arguments = Bundle().apply { putInt(ARG_VIEW_TYPE, viewType) }
        }
    }

    /**
     * requireArguments throws if the fragment was built without arguments, and getInt gives 0 when
     * the key is absent.
     */
    private val viewType: Int
        get() = requireArguments().getInt(ARG_VIEW_TYPE)


    private lateinit var binding: CountryBottomSheetRecommendedProfileBinding

    /**
     * No layout id is given because onCreateView inflates the view through the binding.
     */
    override val layoutResourceId: Int? = null
    private var mInfiniteScrollListener: InfiniteScrollListener<RecommendedProfilesAdapter>? = null

    override val trackingName: String
        get() = "country-active-influencers-fragment"

    private val likesViewModel by inject<LikesViewModel>()

    private val followerViewModel by inject<FollowerViewModel>()

    internal val recommendedProfilesViewModel: RecommendedProfilesViewModel by inject()

    /**
     * Set back to true on each setObservers call, so each new view takes one likes emission.
     */
    private var updateLikes: Boolean = true

    /**
     * This lives on the fragment instance, not the view, so a view rebuilt from the back stack
     * without saved state does not fetch again.
     */
    private var isInstantiated = false

    /**
     * Only a reconnection triggers a refresh; the callback does nothing when the connection drops.
     */
    private val networkConnectionChange = NetworkConnectionChange(this@CountryActiveInfluencersFragment, { isConnected ->
        if (isConnected) {
            refresh(isConnected)
        }
    })

    private fun refresh(isConnected: Boolean) {
        networkConnectionChange.defaultNetworkChangeAction(isConnected)
        // For example, a first locale of en_US gives the country code US.
        val countryCode = ConfigurationCompat.getLocales(resources.configuration)[0].country
        recommendedProfilesViewModel.fetchCountryFollowers(countryCode)
    }

    /**
     * Lazy and built with requireContext, so the first access must come after attach;
     * setRecyclerView in onCreateView is the first access, and later views reuse this one
     * instance.
     */
    val adapter by lazy {
        RecommendedProfilesAdapter(this@CountryActiveInfluencersFragment,
            this@CountryActiveInfluencersFragment,
            requireContext(), viewType)
    }

    override val loader: RecyclerViewLoader
        get() = adapter.loader

    /**
     * The binding must exist before setViewModel and setRecyclerView use it, and the layout
     * manager set here is read later by createNewScrollListener in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CountryBottomSheetRecommendedProfileBinding.inflate(inflater, container, false)
        setViewModel()
        setRecyclerView()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        networkConnectionChange.registerConnectionChange()
        initToolbar()
        setObservers()
        createNewScrollListener()

        // A fetch runs on the first view of this instance, or after restoration from saved state,
        // which counts as a fresh instance.
        if (savedInstanceState != null || !isInstantiated) {
            isInstantiated = true

            val countryCode = ConfigurationCompat.getLocales(resources.configuration)[0].country
            recommendedProfilesViewModel.fetchCountryFollowers(countryCode)
        }
    }

    override fun initToolbar() {
        // If the included view is not a Toolbar, toolbar stays null and every safe call below is
        // skipped.
        toolbar = binding.toolbarInclude as? Toolbar
        toolbarTitleField = toolbar?.findViewById(R.id.toolbar_title_tv)
        toolbarTitleField?.text = getString(R.string.recommended_influencers)
        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back_vector)
        toolbar?.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        toolbar?.setBackgroundColor(resources.getColor(R.color.white))
    }

    /**
     * No listener is made when the RecyclerView has no layout manager, which is the case when
     * getLayoutManager returned null.
     */
    private fun createNewScrollListener() {
        val layoutManager: RecyclerView.LayoutManager? = binding.recyclerView.layoutManager

        layoutManager?.let {
            mInfiniteScrollListener = object : InfiniteScrollListener<RecommendedProfilesAdapter>(it, adapter) {
                // Always true, so repeat loads are held back only by the isFetching check in
                // onFetchMoreData.
                override fun shouldFetchMoreData(): Boolean {
                    return true
                }

                override fun onFetchMoreData() {
                    if (!recommendedProfilesViewModel.isFetching) {
                        val countryCode = ConfigurationCompat.getLocales(resources.configuration)[0].country
                        recommendedProfilesViewModel.fetchCountryInfluencers(countryCode)
                    }
                }
            }

            mInfiniteScrollListener?.let { listener -> binding.recyclerView.addOnScrollListener(listener) }
        }
    }

    /**
     * Teardown waits until the fragment is destroyed because the view model state outlives each
     * view.
     */
    override fun onDestroy() {
        recommendedProfilesViewModel.tearDown()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Only the field is cleared; the listener stays attached to the RecyclerView of the view
        // being destroyed.
        mInfiniteScrollListener = null
        networkConnectionChange.unregisterConnectionChanged()
        super.onDestroyView()
    }

    private fun setViewModel() {
        binding.viewModel = recommendedProfilesViewModel
    }

    private fun setRecyclerView() {
        binding.recyclerView.adapter = adapter
        setLayoutManager()
    }

    private fun getLayoutManager(): RecyclerView.LayoutManager? {
        // Returning null leaves the RecyclerView without a layout manager.
        if (context == null) return null

        return NpaLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
    }

    private fun setLayoutManager() {
        val layoutManager = getLayoutManager()
        layoutManager?.let { binding.recyclerView.layoutManager = it }
    }

    private fun setObservers() {
        updateLikes = true

        // Each followed publisher is sent to the adapter; null emissions are ignored.
        followerViewModel.follow.observe(this, Observer<Publisher?> { publisher ->
            publisher?.let { adapter.onPublisherFollowed(publisher) }
        })

        // Only the first likes emission after the observers are set is pushed to the adapter
        likesViewModel.likes.observe(viewLifecycleOwner, Observer {
            if (updateLikes) {
                adapter.updateLikes(it)
                updateLikes = false
            }
        })
    }

    /**
     * The page argument is not used; after the request, the publisher is removed from the country
     * list and the whole adapter is redrawn.
     */
    override fun followPublisher(publisher: Publisher, page: String?, lifeCycleScope: CoroutineScope) {
        followerViewModel.followPublisher(publisher, lifeCycleScope)
        recommendedProfilesViewModel.countryPublishers.remove(publisher)
        adapter.notifyDataSetChanged()
    }

    /**
     * Unfollowing only sends the request and leaves the country list and adapter unchanged.
     */
    override fun unfollowPublisher(publisher: Publisher, page: String?, lifeCycleScope: CoroutineScope) {
        followerViewModel.unfollowPublisher(publisher, lifeCycleScope)
    }

    /**
     * This is the fragment's own scope, so follow calls started here run until the fragment is
     * destroyed, not just until its view is.
     */
    override fun getFollowLifeCycleScope(): CoroutineScope {
        return lifecycleScope
    }

    override fun getLifeCycleOwner(): LifecycleOwner {
        return this
    }

    override fun getViewLifeCycleOwner(): LifecycleOwner {
        // viewLifecycleOwner throws when there is no view, so the fragment itself is used then.
        return if (view == null) this else viewLifecycleOwner
    }

    override fun getLifeCycleFragment(): Fragment {
        return this
    }

    override fun getLifeCycleActivity(): FragmentActivity {
        return requireActivity()
    }

    /**
     * Container ids where fragments for this bottom sheet and for the product card carousel are
     * placed.
     */
    override fun getContainer(): Int {
        return R.id.dynamic_container_bottom_sheet_recommended_profiles
    }

    override fun getProductCarouselContainer(): Int {
        return R.id.dynamic_container_product_card_carousel_container
    }

}
