/*
 * Shows a horizontal row of profiles recommended from one given profile, lets the user follow,
 * unfollow or open them, and reports which cards were seen. The first onViewCreated asks the view
 * model for similar profile ids and refreshes the adapter, which calls back into this fragment
 * through its delegate methods. ScrollListener compares the on-screen positions after each scroll
 * and reports each newly visible one as a shown recommendation. Each report carries
 * deliveryMethod, a shared label that setLoadedItems, scrollToNextPosition and user swipes
 * overwrite, so its value at the moment of the report decides how a card is said to have arrived.
 */
package com.cyrorio.liketoknowit.ltkviewer.followmore

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.databinding.FollowMoreFragmentBinding
import com.cyrorio.liketoknowit.linearlayout.NpaLinearLayoutManager
import com.cyrorio.liketoknowit.ltkviewer.followmore.delegates.FollowMoreDelegate
import com.cyrorio.liketoknowit.ltkviewer.followmore.viewmodels.FollowMoreViewModel
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.HorizontalItemDecoration
import com.cyrorio.liketoknowit.utilities.MainBus
import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class FollowMoreFragment() : Fragment(), FollowMoreDelegate, FollowPublisherDelegate, KoinComponent {

    /**
     * Stores the ids in the arguments bundle rather than in fields, so a fragment the framework
     * recreates through the no-argument constructor still finds them.
     */
    constructor(profileId: String, sourceType: String, ltkId: String) : this() {
        arguments = Bundle().apply {
            putString(ARG_PROFILE_ID, profileId)
            putString(ARG_SOURCE_TYPE, sourceType)
            putString(ARG_LTK_ID, ltkId)
        }
    }

    //#region Properties
    val profileId: String get() = requireArguments().getString(ARG_PROFILE_ID, "")
    /**
     * Like profileId, these read the bundle on every access: requireArguments throws if no bundle
     * was set, and a missing key gives an empty string.
     */
    val sourceType: String get() = requireArguments().getString(ARG_SOURCE_TYPE, "")
    val ltkId: String get() = requireArguments().getString(ARG_LTK_ID, "")

    private val followMoreViewModel: FollowMoreViewModel by inject()

    private lateinit var binding: FollowMoreFragmentBinding
    private lateinit var scrollListener: ScrollListener


    /**
     * Lazy, so one adapter lives for the whole fragment instance and is reattached when the view
     * is recreated; the fragment serves as both of its delegates.
     */
    private val followMoreAdapter by lazy { FollowMoreAdapter(followMoreViewModel, this, this) }

    /**
     * Belongs to the fragment, not the view, so recreating the view does not trigger a second
     * fetch.
     */
    @Volatile
    private var firstLoad = true

    /**
     * Label attached to every shown-recommendation event; it keeps its last value until one of the
     * setters changes it.
     */
    @Volatile
    private var deliveryMethod: String = DELIVERY_METHOD_LOADED

    val hasRecommendations: Boolean
        get() = followMoreViewModel.profileIds.size > 0
    //#endregion

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FollowMoreFragmentBinding.inflate(inflater, container, false)
        setRecyclerView()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (firstLoad) {
            fetchData()
            firstLoad = false
        }
    }

    //#region FollowMore Delegates
    override fun scrollToNextPosition(position: Int) {
        var positionToGo = position

        // With 5 ids, position 3 advances to 4 and is labelled followed-and-advanced; position 4,
        // the last, stays put and the label is left unchanged.
        if (position + 1 < followMoreViewModel.profileIds.size) {
            deliveryMethod = DELIVERY_METHOD_FOLLOWED_AND_ADVANCED
            positionToGo++
        }


        // The scroll runs 500 ms later on the main thread, and binding is read only then.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ smoothSnapToPosition(binding.recyclerView, positionToGo) }, 500)
    }

    /**
     * Called by ScrollListener when the row moves while the user is dragging it.
     */
    override fun setSwipingDeliveryMethod() {
        this.deliveryMethod = DELIVERY_METHOD_SWIPED_TO
    }

    fun setLoadedItems(newLoad: Boolean = false) {
        // A new load also clears the remembered positions, so every card now on screen is reported
        // again, labelled as loaded.
        if (newLoad)
            deliveryMethod = DELIVERY_METHOD_LOADED
        scrollListener.setVisibleLayouts(binding.recyclerView, newLoad)
    }

    //#endregion

    //#region Triggered Events
    private fun smoothSnapToPosition(view: RecyclerView, position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START) {

        // Snapping to start lines the target card's leading edge up with the list's leading edge.
        val smoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(view.context) {
            override fun getVerticalSnapPreference(): Int {
                return snapMode
            }

            override fun getHorizontalSnapPreference(): Int {
                return snapMode
            }

            // Three times the default time per pixel, so the scroll runs slower
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                return super.calculateSpeedPerPixel(displayMetrics) * 3f
            }
        }

        smoothScroller.targetPosition = position
        view.layoutManager?.startSmoothScroll(smoothScroller)
    }

    override fun followPublisher(
        publisher: Publisher,
        page: String?,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (Boolean) -> Unit
    ) {
        // The whole list is refreshed after the caller gets the result; page and the given scope
        // are not used here, unlike unfollowPublisher, which passes the scope on.
        followMoreViewModel.followPublisher(publisher) {
            runWhenDone(it)
            followMoreAdapter.notifyDataSetChanged()
        }
    }

    override fun unfollowPublisher(
        publisher: Publisher,
        page: String?,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (Boolean) -> Unit
    ) {
        followMoreViewModel.unfollowPublisher(publisher, lifeCycleScope) {
            runWhenDone(it)
            followMoreAdapter.notifyDataSetChanged()
        }
    }

    override fun viewProfile(publisher: Publisher) {
        // Logs the profile view before posting the selection on the bus for whoever handles
        // navigation.
        EventTrackingManager.followMoreRecommendationProfileView(
            FOLLOW_MORE_SOURCE,
            sourceType,
            profileId,
            ltkId,
            publisher.profile.id
        )
        MainBus.sBus.post(
            PublisherSelectedEvent(
                publisher,
                FOLLOW_MORE_SOURCE,
                "pushed-to"
            )
        )
    }

    /**
     * Reports one card as shown, tagged with whatever deliveryMethod holds at that moment.
     */
    private fun viewSuggestion(profileId: String) {
        EventTrackingManager.followMoreRecommendationShow(
            source = FOLLOW_MORE_SOURCE,
            sourceType = sourceType,
            ltkId = ltkId,
            profileId = profileId,
            deliveryMethod = deliveryMethod
        )
    }
    //#endregion

    //#region Handle Private Functions
    override fun getFollowLifeCycleScope() = lifecycleScope

    private fun setRecyclerView() {

        // The listener is created once per fragment, so its remembered visible positions survive
        // view recreation.
        if (!::scrollListener.isInitialized) {
            scrollListener = ScrollListener()
        }

        // Clearing first keeps repeated setup from attaching the listener twice.
        binding.recyclerView.clearOnScrollListeners()
        binding.recyclerView.addOnScrollListener(scrollListener)
        binding.recyclerView.layoutManager =
            NpaLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.recyclerView.adapter = followMoreAdapter

        // Decorations are removed from last to first so the remaining indices stay valid, and only
        // one spacing decoration is left.
        for (x in binding.recyclerView.itemDecorationCount - 1 downTo 0) {
            binding.recyclerView.removeItemDecorationAt(x)
        }
        binding.recyclerView.addItemDecoration(HorizontalItemDecoration(resources))
    }

    private fun fetchData() {
        followMoreViewModel.fetchSimilarProfileIds(listOf(profileId)) {
            followMoreAdapter.notifyDataSetChanged()
        }
    }

    fun followed(publisher: Publisher) {
        // Copies the follower state onto the matching recommended profile; if no profile has that
        // id, nothing changes and nothing refreshes.
        followMoreViewModel.profiles.firstOrNull { it.profile.id == publisher.profile.id }
            ?.let { it.follower = publisher.follower; followMoreAdapter.notifyDataSetChanged() }
    }

    fun unfollowed(publisher: Publisher) {
        // Clears the follower's profileId on the matching profile; a profile without a follower is
        // left as it is, though the list still refreshes.
        followMoreViewModel.profiles.firstOrNull { it.profile.id == publisher.profile.id }
            ?.let { it.follower?.profileId = null; followMoreAdapter.notifyDataSetChanged() }
    }
    //#endregion

    inner class ScrollListener : RecyclerView.OnScrollListener(), KoinComponent {
        /**
         * Set only between a drag starting and the list going idle, so a smooth scroll started
         * from code, which never drags, is not labelled as a swipe.
         */
        @Volatile
        private var isScrolling: Boolean = false

        @Volatile
        private var visibleLayouts: List<Int> = listOf()

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Vertical movement is ignored; any horizontal movement rechecks what is visible.
            if (dx > 0 || dx < 0) {
                setVisibleLayouts(recyclerView)
                if (isScrolling) {
                    this@FollowMoreFragment.setSwipingDeliveryMethod()
                    Timber.d("Scrolled Left or Right")
                }
            }
        }

        fun setVisibleLayouts(
            recyclerView: RecyclerView,
            newLoad: Boolean = false
        ): Unit = with(this@FollowMoreFragment) {
            if (newLoad)
                visibleLayouts = listOf()


            (recyclerView.layoutManager as? NpaLinearLayoutManager)?.run {
                // Either position is NO_POSITION when the list is empty or not laid out yet, and
                // then nothing is reported.
                if (findFirstVisibleItemPosition() == RecyclerView.NO_POSITION || findLastVisibleItemPosition() == RecyclerView.NO_POSITION)
                    return@with

                val newlyVisibleItems =
                    (findFirstVisibleItemPosition()..findLastVisibleItemPosition()).toList()

                // Unchanged visibility reports nothing.
                if (newlyVisibleItems == visibleLayouts)
                    return@with

                // Example: visible before [0, 1], now [1, 2], gives [2], so only position 2 is
                // reported. Positions index profileIds directly, so the adapter's positions must
                // line up with that list.
                val diffSet = newlyVisibleItems.minus(visibleLayouts)
                if (diffSet.isNotEmpty()) {
                    diffSet.forEach { viewSuggestion(followMoreViewModel.profileIds[it]) }
                }

                // Stored even when nothing is new, so a card that scrolls out and back in is
                // reported again.
                visibleLayouts = newlyVisibleItems.toList()
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // A drag followed by a fling keeps isScrolling true through settling, so the whole
            // gesture counts as a swipe.
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    isScrolling = true
                    Timber.d("Scrolling now")
                }

                RecyclerView.SCROLL_STATE_SETTLING -> {
                    println("Scroll Settling")
                }

                RecyclerView.SCROLL_STATE_IDLE -> {
                    isScrolling = false
                    Timber.d("The RecyclerView is not scrolling")
                }
            }
        }
    }

    companion object {
        /**
         * Used as the source both in tracking events and in the bus event posted by viewProfile.
         */
        const val FOLLOW_MORE_SOURCE = "Follow More"
        const val DELIVERY_METHOD_LOADED = "Loaded"
        const val DELIVERY_METHOD_FOLLOWED_AND_ADVANCED = "Followed and Advanced"
        const val DELIVERY_METHOD_SWIPED_TO = "Swiped To"
        private const val ARG_PROFILE_ID = "ARG_PROFILE_ID"
        private const val ARG_SOURCE_TYPE = "ARG_SOURCE_TYPE"
        private const val ARG_LTK_ID = "ARG_LTK_ID"
    }
}
