/*
 * Hosts a Compose composition inside a fragment so that navigation code can push Compose screens
 * as fragments. A caller hands over the composable and its lifecycle callbacks through bind. The
 * content is then set by bind or by onViewCreated, whichever runs once the view binding exists,
 * and the composable is told whether the fragment is new or has come back from the backstack.
 * Feed, refresh, scroll and wish requests arriving through the delegate interfaces go to the state
 * view model when it implements the matching interface, while like and follow calls go to view
 * models injected through Koin.
 */
package com.cyrorio.liketoknowit.compose.composablehostfragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.fullstory.FS
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.following.interfaces.IFollowingType
import com.cyrorio.liketoknowit.compose.following.interfaces.IRefreshScreen
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.databinding.FragmentComposableLayoutBinding
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.feed.following.delegates.FeedEventDelegate
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.likes.delegates.ShareLtkDelegate
import com.cyrorio.liketoknowit.likes.model.LikeUnlikeDelta
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.utilities.ShareTask
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Wraps one Compose screen; type drives tracking names and can be replaced by the "type" argument
 * in onCreate, and state is the screen's view model that feed and refresh calls are routed to.
 */
class ComposableHostFragment(
    var type: ComposableHostFragmentType = ComposableHostFragmentType.OTHER,
    var state: IBaseVM? = null,
): BaseFragment(),
    IVideoContent,
    IFollowingType,
    KoinComponent,
    ShareLtkDelegate,
    ScrollToTopDelegate {

    /**
     * Starts with a fixed name and is renamed to type.name in every onViewCreated.
     */
    override val videoContent = VideoContent("CHF")
    /**
     * The view comes from the binding inflated in onCreateView, not from this id.
     */
    override val layoutResourceId = 0
    override val trackingName: String?
        get() = type.trackingName

    /**
     * Set by bind and never cleared; nothing in this class reads it.
     */
    var hasBindingBeenCalled = false
    /**
     * Becomes true after the first onViewCreated, so a later view creation on the same instance
     * with no saved state counts as a return from the backstack.
     */
    private var hasBeenInstantiated = false
    lateinit var binding: FragmentComposableLayoutBinding

    /**
     * Ensures only the first bind passes true to the composable; later binds pass false.
     */
    private var hasBeenBound = false
    /**
     * Receives true for a new fragment and false for one returning from the backstack.
     */
    private var composition: (@Composable (Boolean) -> Unit)? = null
    var backPressed: (() -> Unit)? = null
    private var onViewCreated: ((BaseFragment) -> Unit)? = null
    private var onViewDestroyed: ((BaseFragment) -> Unit)? = null
    private var onNewFragment: ((BaseFragment) -> Unit)? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tied to this fragment's lifecycle and created enabled, so while the fragment is active
        // it takes every back press, even when backPressed is null and nothing happens.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backPressed?.invoke()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        processArguments()
    }

    /**
     * Process passed in Type argument
     */
    private fun processArguments() {
        (arguments?.getSerializable("type") as? ComposableHostFragmentType)?.let{
            // Only a serializable ComposableHostFragmentType under "type" overrides the
            // constructor value; any other value leaves type unchanged.
            type = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        binding = FragmentComposableLayoutBinding.inflate(inflater, container, false)
        // Disposes the composition when the view's lifecycle owner is destroyed, so a view rebuilt
        // after a backstack return needs setContent again in onViewCreated.
        binding.composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // set up full story tagging
        FS.addClass(view, TAG)
        FS.unmask(view)
        videoContent.name = type.name
        onViewCreated?.invoke(this)

        // First creation gives false and true, so isNew is true; a backstack return on the same
        // instance gives null and true, so it is false; a restore from saved state has a non-null
        // bundle and is treated as new.
        val isNew = !(savedInstanceState == null && hasBeenInstantiated)
        // Runs on every view creation because the previous composition was disposed with the old
        // view.
        setContent(isNew)

        if (isNew) {
            // Current view tracking, the navigation event and onNewFragment happen only for new
            // fragments, not on backstack returns.
            ViewTracking.setCurrentView(trackingName)
            Eventing.trackNavigation(
                this::class.java,
                TRACKING_NAME_PUSHED_TO_TITLE,
                false,
                type.name,
                emptyMap()
            )
            onNewFragment?.invoke(this)
        }
        hasBeenInstantiated = true
    }

    override fun onDestroyView() {
        // Runs the bound callback before the view is torn down, while the binding still holds the
        // old view.
        onViewDestroyed?.invoke(this)
        super.onDestroyView()
    }

    fun bind(
        composition: (@Composable ((Boolean) -> Unit))?,
        backPressed: (() -> Unit)? = { Backstack.onAppBack() },
        onNewFragment: ((BaseFragment) -> Unit)? = null,
        onViewCreated: ((BaseFragment) -> Unit)? = null,
        onDestroyView: ((BaseFragment) -> Unit)? = null,
    ) {
        // The default back action sends the press to the app backstack; passing null makes back
        // presses do nothing.
        this.backPressed = backPressed
        this.composition = composition
        this.onViewCreated = onViewCreated
        this.onNewFragment = onNewFragment
        this.onViewDestroyed = onDestroyView
        hasBindingBeenCalled = true
        // If the view does not exist yet, setContent does nothing and onViewCreated sets the
        // content later.
        setContent(!hasBeenBound)
        hasBeenBound = true
    }

    /**
     * Set the composable content.  param: isNewFragment: true means new instance, false, returned from backstack.
     */
    fun setContent(isNewFragment: Boolean) {
        // With no composition bound, or before onCreateView has initialised binding, nothing is
        // set.
        composition?.let {
            try {
                if (::binding.isInitialized) {
                    binding.composeView.setContent {
                        it.invoke(isNewFragment)
                    }
                }
            } catch (e: Exception) {
                // The failure is logged and swallowed, so the fragment stays up with whatever
                // content it had before.
                Timber.e(e, "Error setting content")
            }
        }
    }

    override fun onNetworkStateChanged(isConnected: Boolean, staggerRun: () -> Unit) {
        // On reconnect any running refresh is cancelled before a new one starts; on disconnect the
        // refresh is only cancelled.
        super.onNetworkStateChanged(isConnected = isConnected){
            Timber.d("(+): onNetworkChanged() isConnected: $isConnected")
            if (isConnected) {
                cancelRefresh()
                refreshScreen()
            } else {
                cancelRefresh()
            }
        }
    }

    companion object {
        private const val TAG = "ComposableHostFragment"
        private const val TRACKING_NAME_PUSHED_TO_TITLE = "pushed-to"
    }

    //
    // IFollowingType
    //
    override fun updateFeedRecentlyShoppedProduct(ltkWithProduct: LtkWithProduct) {
        (state as? FollowingScreenVM)?.fetchRecentlyShopped{

        }
    }
    /**
     * Does nothing unless state implements IRefreshScreen; requestDataRefresh and refreshScreen
     * route the same way.
     */
    override fun initiateFetch() {
        if (state is IRefreshScreen) {
            (state as IRefreshScreen).refreshScreen()
        }
    }
    override fun requestDataRefresh() {
        if (state is IRefreshScreen) {
            (state as IRefreshScreen).refreshScreen()
        }
    }
    override fun scrollToTop(runWhenDone: () -> Unit) {
        // scrollToItem suspends, so it runs in the view or lifecycle owner's scope; runWhenDone
        // runs after it, and also when state is not a FollowingScreenVM or has no grid state.
        viewOrLifeCycleOwner.lifecycleScope.launch {
            (state as? FollowingScreenVM)?.let { vm ->
                vm.gridState?.scrollToItem(0,0)
            }
            runWhenDone.invoke()
        }
    }
    /**
     * Content here is a Compose grid, so no RecyclerView is exposed; scrolling goes through the
     * view model's gridState.
     */
    override fun getFollowingFragmentRecyclerView(): RecyclerView? { return null }
    override fun smoothScrollToPosition(position: Int) {
        // Scrolls to the given index with an offset of 0 through the same grid state as
        // scrollToTop.
        viewOrLifeCycleOwner.lifecycleScope.launch {
            (state as? FollowingScreenVM)?.let { vm ->
                vm.gridState?.scrollToItem(position, 0)
            }
        }
    }
    override fun setDelegates(delegate: FeedEventDelegate) {


    }
    override fun refreshScreen() {
        if (state is IRefreshScreen) {
            (state as IRefreshScreen).refreshScreen()
        }
    }
    /**
     * Does nothing unless state implements IRefreshScreen.
     */
    override fun cancelRefresh() {
        if (state is IRefreshScreen) {
            (state as IRefreshScreen).cancelRefresh()
        }
    }
    //
    //LikeLtkDelegate
    //
    private val followerViewModel: FollowerViewModel by inject()
    /**
     * Koin injection is lazy, so the view model is resolved on first use.
     */
    private val likesViewModel: LikesViewModel by inject()
    private var likeLtkDelegate: LikeLtkDelegate? = null
    override fun setLikeLtkDelegate(delegate: LikeLtkDelegate) {
        likeLtkDelegate = delegate
    }

    override fun likeLtk(
        ltkWithPublisher: LtkWithPublisher,
        likedSource: LikedSource,
        isDoubleTap: Boolean,
        runWhenDone: (Boolean) -> Unit
    ) {
        // The mediator is scoped to the current view or lifecycle owner, so its work follows that
        // owner's lifecycle.
        val data = MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>>(lifecycleScope = viewOrLifeCycleOwner.lifecycleScope)
        val likeLtkLiveData = likesViewModel.likeLtk(ltkWithPublisher =  ltkWithPublisher, result = data, timestamp = System.currentTimeMillis())
        // If likeLtk returns null, nothing is observed and runWhenDone is never called.
        likeLtkLiveData?.observe(viewOrLifeCycleOwner) { response ->
            if (response != null && response.isSuccessful) {
                // The like event is tracked only for a non-null successful response.
                EventTrackingManager.like(
                    ltkWithPublisher = ltkWithPublisher,
                    likedSource = likedSource,
                    isDoubleTap = isDoubleTap
                )
            }
            val isSuccessful = response != null && response.isSuccessful
            // Called on every emission, with false for null or failed responses.
            runWhenDone.invoke(isSuccessful)
        }
    }

    override fun unlikeLtk(ltkWithPublisher: LtkWithPublisher, runWhenDone: (Boolean) -> Unit) {
        // Follows the same pattern as likeLtk, but no tracking event is sent for unlikes.
        val data = MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>>(lifecycleScope = viewOrLifeCycleOwner.lifecycleScope)
        val unlikeLiveData = likesViewModel.unlikeLtk(ltkWithPublisher =  ltkWithPublisher, result = data)
        unlikeLiveData?.observe(viewOrLifeCycleOwner) { response ->
            runWhenDone.invoke(response != null && response.isSuccessful)
        }
    }


    override fun followPublisher(
        publisher: Publisher,
        page: String?,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (Boolean) -> Unit
    ) {
        // Runs in the scope the caller passes in, which may come from getFollowLifeCycleScope.
        followerViewModel.followPublisher(
            publisher = publisher,
            coroutineScope = lifeCycleScope,
            runWhenDone = runWhenDone
        )
    }

    override fun unfollowPublisher(
        publisher: Publisher,
        page: String?,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (Boolean) -> Unit
    ) {
        followerViewModel.unfollowPublisher(
            publisher = publisher,
            coroutineScope = lifeCycleScope,
            runWhenDone = runWhenDone
        )
    }

    override fun getFollowLifeCycleScope(): CoroutineScope {
        // Uses the same owner as the like and unlike observers, so follow work tracks the view
        // lifecycle when one is available.
        return viewOrLifeCycleOwner.lifecycleScope
    }

    override fun shareLtk(ltkWithPublisher: LtkWithPublisher) {
        // Only constructs the share task; any sharing work happens in ShareTask.
        ShareTask(ltkWithPublisher)
    }
    //
    // WishForProductDelegate
    //
    override fun wishForProduct(product: Product) {
        (state as? WishForProductDelegate)?.wishForProduct(product)
    }
    /**
     * Forwarded only when state implements WishForProductDelegate; otherwise the call is dropped,
     * as in wishForProduct.
     */
    override fun unWishForProduct(product: Product) {
        (state as? WishForProductDelegate)?.unWishForProduct(product)
    }

    /**
     * Created once on first access and kept for the life of this fragment instance, so the same
     * pool is returned on every later access, including after the view is rebuilt.
     */
    override val viewPool: RecyclerView.RecycledViewPool by lazy { RecyclerView.RecycledViewPool() }


}
