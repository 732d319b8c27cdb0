/*
 * Shows the discover feed of LTKs in a RecyclerView, loading pages through DiscoverViewModel and
 * pushing each successful non-empty result into DiscoverAdapter from a LiveData observer. Paging
 * has two entry points: the infinite-scroll listener calls fetchFeaturedLtks(false) for the next
 * page, and pull-to-refresh calls fetchFeaturedLtks(true) to reload. Video playback goes through
 * VideoManager. A Kohii instance is created in onViewCreated and released in onDestroy. The
 * fragment's bucket is switched on or off by setVisibility across resume, pause and view teardown.
 * Search calls are forwarded to the GlobalSearchView inside the toolbar, and a promotion dialog
 * may be shown when the view is created.
 */
package com.cyrorio.liketoknowit.discover

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.SyncHelper
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.TabFragmentDelegate
import com.cyrorio.liketoknowit.delegates.VideoComponentDelegate
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.patcher.PromotionDialogFragment
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchView
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchTopViewDelegate
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.utilities.DataUtilities
import com.cyrorio.liketoknowit.utilities.InfiniteScrollListener
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.video.VideoManager
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import kohii.v1.exoplayer.Kohii
import org.koin.android.ext.android.inject
import timber.log.Timber

class DiscoverFragment : LtksFragment<DiscoverAdapter>(), TabFragmentDelegate, LifeCycleDelegate, VideoComponentDelegate, GlobalSearchTopViewDelegate {

    private val videoManager by inject<VideoManager>()

    /**
     * Created only while null in onViewCreated, so a recreated view reuses the same instance;
     * VideoManager.removeKohii runs in onDestroy.
     */
    private var kohii: Kohii? = null

    private var isInstantiated: Boolean = false
    private var mIsFirstFetching: Boolean = false
    /**
     * Set in onViewCreated and cleared in the next onResume, so the resume that follows view
     * creation does not activate the video bucket a second time.
     */
    private var justDidOnViewCreated = false

    /**
     * Last value returned by activateBucket; componentIsActive reports it.
     */
    private var kohiiIsActive: Boolean = false

    private var _selectedLtkId: String? = null

    /**
     * Assigned only inside the adapter lazy block, yet other methods read it directly, so adapter
     * must be read before them.
     */
    internal lateinit var mDiscoverAdapter: DiscoverAdapter
    private var mInfiniteScrollListener: InfiniteScrollListener<DiscoverAdapter>? = null

    internal val mDiscoverViewModel by viewModels<DiscoverViewModel>()

    /**
     * Built once on first read; requireActivity() means the first read must happen while the
     * fragment is attached.
     */
    override val adapter: DiscoverAdapter by lazy {
        if (!::mDiscoverAdapter.isInitialized) {
            mDiscoverAdapter = DiscoverAdapter(
                this,
                this,
                this,
                requireActivity(),
                Glide.with(this),
                this
            )
            mDiscoverAdapter.setLifeCycleOwner(this)
        }

        mDiscoverAdapter
    }

    /**
     * Evaluated on every access, while itemDecoration is created once; both use the same key.
     */
    override val layoutManager: RecyclerView.LayoutManager
        get() = getRecyclerViewLayoutManager("DISCOVER_LAYOUT_MANAGER")

    override val itemDecoration: RecyclerView.ItemDecoration by lazy {
        getItemDecoration("DISCOVER_LAYOUT_MANAGER")
    }

    override fun getLifeCycleOwner(): LifecycleOwner = this

    /**
     * viewLifecycleOwner throws when there is no view, so the fragment itself stands in until the
     * view exists.
     */
    override fun getViewLifeCycleOwner(): LifecycleOwner = if (view == null) {
            this
        } else viewLifecycleOwner

    override fun getLifeCycleFragment(): Fragment = this

    override fun getLifeCycleActivity(): FragmentActivity = requireActivity()

    override val trackingName: String
        get() = TRACKING_NAME

    override val layoutResourceId: Int?
        get() = R.layout.list_with_pull_to_refresh_fragment

    override fun getComponent(): Any = this


    companion object {

        val TRACKING_NAME = "discover"

        /**
         * Pagination stops once the adapter holds this many items, even if the view model still
         * reports more; at 300 items shouldFetchMoreData returns false.
         */
        internal const val MAX_COUNT_LTKS = 300

        fun newInstance(): DiscoverFragment {
            val args = Bundle()
            val fragment = DiscoverFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Visible: activate the bucket, refresh players on screen and call setVolume(false). Hidden:
     * deactivate and pause this component's players.
     */
    override fun setVisibility(isVisible: Boolean) {
        Timber.d("kohii-cons: internal: LikesFragment visibility(${if (isVisible) "visible" else "invisible"})")
        if(isVisible) {
            kohiiIsActive = videoManager.activateBucket(true, this, getRecyclerView())
            videoManager.refreshVisiblePlayers(getRecyclerView())
            videoManager.setVolume(false)
        } else {
            kohiiIsActive = videoManager.activateBucket(false, this, getRecyclerView())
            videoManager.pause(this)
        }
    }

    override fun notifyOnBackPressedToThisFragment() {
        Timber.d("kohii-cons: internal: LikesFragment notifyComponent(), setVolume()")
    }

    override fun getSelectedLtkId(): String? = _selectedLtkId

    override fun setSelectedLtkId(ltkId: String?) {
        _selectedLtkId = ltkId
    }

    override fun componentIsActive(): Boolean = kohiiIsActive

    override fun clearGlobalSearchResults() {
        view?.findViewById<View>(R.id.global_search_toolbar)?.let {
            it.findViewById<GlobalSearchView>(R.id.global_search_view)?.clearResults()
        }
    }

    override fun searchFor(query: String) {
        view?.findViewById<View>(R.id.global_search_toolbar)?.let {
            it.findViewById<GlobalSearchView>(R.id.global_search_view)?.doExternalSearch(query)
        }
    }

    /**
     * The flag is set before super so that onResume can tell it directly follows view creation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        justDidOnViewCreated = true
        super.onViewCreated(view, savedInstanceState)
        // Observes with viewLifecycleOwner, so this has to run after the view exists; each new
        // view gets its own registration.
        initViewModel()

        // The promotion check is skipped only when there is no saved state and isInstantiated is
        // true.
        if (savedInstanceState == null && isInstantiated) {
            // No promotion modal in this case
        } else {
            checkModalPromotion()
        }

        addOnScrollListener()

        if(kohii == null) {
            kohii = videoManager.kohii(this)
        }

        // Activates video on every view creation; this is why the following onResume skips
        // setVisibility(true).
        kohiiIsActive = videoManager.activateBucket(true, this, getRecyclerView())
    }

    /**
     * The listener reference is dropped and video is stopped before super tears the view down.
     */
    override fun onDestroyView() {
        mInfiniteScrollListener = null
        setVisibility(false)
        super.onDestroyView()
    }

    override fun onDestroy() {
        videoManager.removeKohii(this)
        super.onDestroy()
    }

    override fun onPause() {
        setVisibility(false)
        super.onPause()
    }

    override fun onResume() {
        // Reactivates only when VideoManager reports this fragment as the visible component and
        // the resume does not directly follow onViewCreated.
        if(!justDidOnViewCreated && videoManager.getVisibleComponent() == this) {
            setVisibility(true)
        }
        justDidOnViewCreated = false
        super.onResume()
    }

    private fun checkModalPromotion() {
        val promotionObject = adapter.promotionObject
        // Needs a promotion object with type 1 that AppConfig allows for its uuid; otherwise no
        // dialog is shown.
        if (promotionObject != null && promotionObject.type == 1 && AppConfig.shouldShowPromotionModal(promotionObject.uuid)) {
            PromotionDialogFragment.newInstance(promotionObject).show(requireActivity().supportFragmentManager, "PROMOTION_DIALOG_FRAGMENT")
        }
    }

    override fun addOnScrollListener() {
        // Removes every scroll listener on the RecyclerView first, so repeated calls do not stack
        // several infinite-scroll listeners.
        getRecyclerView()?.clearOnScrollListeners()
        createNewScrollListener()
        super.addOnScrollListener()
    }

    private fun createNewScrollListener() {
        getRecyclerView()?.let {
            it.layoutManager?.let {
                // Nothing is installed when the RecyclerView or its layout manager is null, so
                // pagination then does not fire.
                mInfiniteScrollListener = object: InfiniteScrollListener<DiscoverAdapter>(it, mDiscoverAdapter) {
                    override fun onFetchMoreData() {
                        fetchFeaturedLtks(false)
                        AmplitudeTrackingManager.logEvent("/scroll/discover")
                    }

                    override fun shouldFetchMoreData(): Boolean {
                        return mDiscoverViewModel.areThereMoreLtks() && mDiscoverAdapter.ltks.size < MAX_COUNT_LTKS
                    }
                }
                mInfiniteScrollListener?.let { listener ->
                    getRecyclerView()?.addOnScrollListener(listener)
                }
            }
        }
    }

    private fun initViewModel() {
        // Every emission ends the refresh indicator. On SUCCESS a non-empty list goes to the
        // adapter and an empty one is ignored. On ERROR loading stops. Other statuses do nothing.
        mDiscoverViewModel.result.observe(viewLifecycleOwner, Observer { response ->
            onRefreshingStateChanged(false)
            if (response != null) {
                when (response.status) {
                    ApiResponse.Status.SUCCESS -> {
                        @Suppress("UNCHECKED_CAST")
                        val body: List<LtkWithPublisher> = response.data as List<LtkWithPublisher>
                        if (!DataUtilities.nullSafe(body).isEmpty()) {
                            mDiscoverAdapter.update(body)
                        }
                    }
                    ApiResponse.Status.ERROR -> {
                        // Posted to the RecyclerView's queue, so the adapter changes on a later
                        // main-thread turn rather than inside the observer callback.
                        getRecyclerView()?.post { mDiscoverAdapter.stopLoading() }
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * With refresh true and allowToSync(0) false, the spinner stops and cached LTKs load only when
     * the adapter is empty. In every other case startLoading is posted. Online, the sync time is
     * updated and the view model fetches. Offline, the spinner stops, a toast appears only for a
     * refresh, and the cache is loaded.
     */
    internal fun fetchFeaturedLtks(shouldClearCachedLtks: Boolean) {
        if (shouldClearCachedLtks && !SyncHelper.allowToSync(0)) {
            this.onRefreshingStateChanged(false)
            if (!mDiscoverAdapter.hasLtks()) {
                mDiscoverViewModel.loadCachedFeaturedLtks()
            }
        } else {
            getRecyclerView()?.post { mDiscoverAdapter.startLoading(shouldClearCachedLtks) }

            if (NetworkUtilities.isOnline()) {
                SyncHelper.updateSyncTime(0)
                mDiscoverViewModel.fetchLtks(shouldClearCachedLtks)
            } else {
                this.onRefreshingStateChanged(false)
                if (shouldClearCachedLtks) {
                    this.showNoNetworkToast()
                }

                mDiscoverViewModel.loadCachedFeaturedLtks()
            }
        }
    }

    override fun requestDataRefresh() {
        super.requestDataRefresh()
        // Passes true, so a refresh clears cached LTKs unless the sync check sends it to the cache
        // branch.
        fetchFeaturedLtks(true)
    }

    fun initiateFetchingFeaturedLtks() {
        // Only the first call fetches, because the flag is never reset here; later calls do
        // nothing.
        if (!mIsFirstFetching) {
            mIsFirstFetching = true
            fetchFeaturedLtks(false)
        }
    }
}
