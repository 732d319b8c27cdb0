/*
 * Hosts the menu tab: inflates a layout with a recycler view, toolbars and a Compose skeleton, and
 * shows the skeleton for at least MENU_INITIAL_REVEAL_MIN_MS before revealing the list. The
 * adapter property feeds setRecyclerView and updateMenuChrome, and isSubMenu, read once from the
 * fragment arguments and then cached, decides between the back-arrow toolbar and the top-level
 * layout. When no-auth is detected, onViewCreated stops early, leaving the skeleton, observers and
 * recycler untouched. Account settings are fetched through AccountSettingsViewModel, and an
 * activity-scoped observer copies successful results into the current User.
 */
package com.cyrorio.liketoknowit.menutab.host

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.NoAuthHelper
import com.cyrorio.liketoknowit.app.TabFragmentDelegate
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.OnTabSelectedMenu
import com.cyrorio.liketoknowit.compose.search.viewmodels.GlobalSearchVM
import com.cyrorio.liketoknowit.compose.search.viewmodels.ISearchPillVM
import com.cyrorio.liketoknowit.databinding.MenuHostFragmentBinding
import com.cyrorio.liketoknowit.linearlayout.NpaLinearLayoutManager
import com.cyrorio.liketoknowit.menutab.delegates.IMenuAdapter
import com.cyrorio.liketoknowit.menutab.mainmenu.MainMenuAdapter
import com.cyrorio.liketoknowit.publisher_flow.polling.VideoPollingManager
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchTopViewDelegate
import com.cyrorio.liketoknowit.settings.AccountSettingsViewModel
import com.cyrorio.liketoknowit.settings.DebugFragment
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonCircle
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush

/**
 * Acts as the tab screen, the tab delegate and the global-search delegate, with dependencies
 * injected through Koin.
 */
class MenuHostFragment : BaseFragment(), TabFragmentDelegate, ITabScreen, KoinComponent,
    GlobalSearchTopViewDelegate {

    private lateinit var binding: MenuHostFragmentBinding

    /**
     * Reassigning through the setter stores the current adapter, or a fresh MainMenuAdapter if
     * none was stored, and, when a view exists, rebinds the list and chrome for the top-level
     * state.
     */
    override fun reset() {
        isSubMenu = false
        adapter = adapter
    }

    /**
     * Null until isSubMenu is first read or set, so arguments are only consulted once.
     */
    private var _isSubMenu: Boolean? = null

    private val videoPollingManager: VideoPollingManager by inject()

    /**
     * Returns the companion value, which is fixed when the companion initializes.
     */
    override val trackingName: String
        get() = accountTrackingEvent

    var adapter: AbstractRecyclerViewAdapter<AbstractViewHolder<*>>
        get() {
            // With no adapter set, every read builds a new MainMenuAdapter; nothing is cached in
            // _menuAdapter until the setter runs.
            return _menuAdapter ?: (MainMenuAdapter(
                requireContext(), this
            ) as AbstractRecyclerViewAdapter<AbstractViewHolder<*>>)
        }
        set(menuAdapter) {
            // Setting the adapter before the view exists only stores it; onViewCreated later binds
            // it through setRecyclerView.
            _menuAdapter = menuAdapter
            view?.let {
                setRecyclerView(it)
                updateMenuChrome()
            }
        }

    /**
     * The cast throws if the current adapter does not implement IMenuAdapter.
     */
    val menuAdapter: IMenuAdapter
        get() = adapter as IMenuAdapter

    private val accountSettingsViewModel by inject<AccountSettingsViewModel>()

    override var layoutResourceId: Int? = 0

    var isSubMenu: Boolean
        get() {
            // Example: newInstance(true) stores IS_SUB_MENU_ARG=true, so the first read returns
            // true and caches it; without arguments it caches false.
            return _isSubMenu ?: (arguments != null && arguments?.getBoolean(IS_SUB_MENU_ARG) == true).also { _isSubMenu = it }
        }
        set(value) {
            _isSubMenu = value
        }

    /**
     * Survives view recreation, so a second onViewCreated on the same instance tells the adapter
     * the menu changed.
     */
    private var isInstantiated = false

    private var skipEventLogging = false

    /**
     * Once true, later views for this instance skip the skeleton step entirely.
     */
    private var isInitialMenuRevealComplete = false

    /**
     * Holds the adapter only after the setter runs.
     */
    private var _menuAdapter: AbstractRecyclerViewAdapter<AbstractViewHolder<*>>? = null

    /**
     * Polling starts only while a context is attached; selecting the Menu tab happens either way.
     */
    fun refresh() {
        context?.let {
            videoPollingManager.startPolling(it)
        }

        TabScreen.selectTab(TabScreen.Menu)
    }

    /**
     * Hands the base class its own block, which logs and runs refresh() only when connected.
     */
    override fun onNetworkStateChanged(isConnected: Boolean, staggerRun: () -> Unit) {
        super.onNetworkStateChanged(isConnected) {
            Timber.d("(+): onNetworkChanged() isConnected: $isConnected")
            if (isConnected) refresh()
        }
    }

    /**
     * The safe cast does nothing when the view state is not a GlobalSearchVM.
     */
    override fun clearGlobalSearchResults() {
        (binding.globalSearchToolbar.globalSearchView.xmlViewState as? GlobalSearchVM)?.clearResults()
    }

    //////////////////////////////////
    // region GlobalSearchTopViewDelegate
    //////////////////////////////////

    var searchResultTarget: ISearchPillVM.SearchResultTargetType = ISearchPillVM.SearchResultTargetType.NONE

    /**
     * Uses whatever searchResultTarget was last assigned, NONE by default.
     */
    override fun searchFor(query: String) {
        binding.globalSearchToolbar.globalSearchView.xmlViewState.doExternalSearch(query, searchResultTarget)
    }

    //////////////////////////////////
    // endregion GlobalSearchTopViewDelegate
    //////////////////////////////////

    /**
     * No Auth handling
     * @return true when No Auth is detected and prompt is set
     */
    private fun isNoAuth(): Boolean = NoAuthHelper.isNoAuth(
            requireContext(),
            requireActivity(),
            binding.noAuthLayout.root,
            getString(R.string.no_auth_menu_title),
            getString(R.string.no_auth_menu_description),
            false,
            true,
            null)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = MenuHostFragmentBinding.inflate(inflater, container, false)

        // Set before the view is returned, so the search view has its source label before any
        // later setup.
        binding.globalSearchToolbar.globalSearchView.searchSource = "MenuHostFragment"

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        FS.addClass(view, "MenuScreen")
        FS.unmask(view)

        // Returning here leaves the skeleton, observers, settings fetch and recycler binding unset
        // for this view.
        if (isNoAuth()) {
            EventTrackingManager.skippableAuthProfilePrompt()
            return
        }
        updateMenuChrome()
        skipEventLogging = false
        // Must come after updateMenuChrome and before the delayed hide so the list stays hidden
        // until the reveal.
        showInitialMenuSkeleton()
        setObservers()
        getAccountSettings()
        if (isInstantiated) {
            // Runs before setRecyclerView, so the adapter is refreshed before it is attached to
            // the new recycler view.
            menuAdapter.notifyMenuChanged()
        }
        isInstantiated = true
        setRecyclerView(view)

        // keep the skeleton visible for a minimum time before revealing the menu
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs in the view lifecycle scope, so destroying the view cancels the pending reveal.
            delay(MENU_INITIAL_REVEAL_MIN_MS)
            hideInitialMenuSkeleton()
        }
    }

    private fun showInitialMenuSkeleton() {
        // Skips the skeleton and leaves the list at its inflated visibility after the first
        // reveal.
        if (isInitialMenuRevealComplete) return
        binding.recyclerView.isVisible = false
        binding.composeView.apply {
            isVisible = true
            // Disposes the composition with the view tree lifecycle, not the fragment's.
            setViewCompositionStrategy(
                    ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                MenuInitialSkeleton()
            }
        }
    }

    private fun hideInitialMenuSkeleton() {
        // Guard makes repeated calls harmless; the flag flips before views swap visibility.
        if (isInitialMenuRevealComplete) return
        isInitialMenuRevealComplete = true
        binding.composeView.isVisible = false
        binding.recyclerView.isVisible = true
    }

    private fun setObservers() {
        // Because the observer is bound to the activity, it outlives this view; the check stops
        // each recreated view from adding another one.
        if (!accountSettingsViewModel.result.hasActiveObservers()) {
            activity?.let {
                accountSettingsViewModel.result.observe(it) { response ->
                    if (response == null) return@observe
                    // Null responses, failures and successful responses without data leave the
                    // user unchanged.
                    if (response.isSuccessful) {
                        if (response.data != null) {
                            User.getCurrentUser()?.update(response.data!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * The global search toolbar stays hidden in both branches; only the back-arrow toolbar depends
     * on isSubMenu.
     */
    private fun updateMenuChrome() {
        if (isSubMenu) {
            initToolbar()
            binding.globalSearchToolbar.root.isVisible = false
            binding.toolbarInclude.root.isVisible = true
            binding.debugLink.isVisible = false
        } else {
            binding.globalSearchToolbar.root.isVisible = false
            binding.toolbarInclude.root.isVisible = false
            setupDebugLink()
        }
    }

    private fun setRecyclerView(view: View) {
        with (binding) {
            recyclerView.adapter = adapter
            // Each call gets a new layout manager and replaces any earlier divider decoration,
            // so repeated calls leave one decoration on the recycler view.
            recyclerView.layoutManager = NpaLinearLayoutManager(context)

            // add dividers between groups
            val color1 = ContextCompat.getColor(requireContext(), R.color.runway_base_white)
            // Walks indices from last to first so removing one does not shift the indices still to
            // be checked.
            for (i in recyclerView.itemDecorationCount - 1 downTo 0) {
                if (recyclerView.getItemDecorationAt(i) is GroupItemDecoration) recyclerView.removeItemDecorationAt(i)
            }
            // The decoration asks menuAdapter per position whether it starts a group.
            recyclerView.addItemDecoration(
                    GroupItemDecoration(requireContext(), resources.getDimension(R.dimen.coral_blue_bar_height), color1, { menuAdapter.isStartOfGroup(it) }, { false }, 100f))
        }
    }

    fun getAccountSettings() {
        // When offline nothing is requested, so the observer keeps its last result.
        if (NetworkUtilities.isOnlineOrToast()) {
            accountSettingsViewModel.getAccountSettings(viewOrLifeCycleOwner)
        }
    }

    companion object {
        const val IS_SUB_MENU_ARG = "IS_SUB_MENU_ARG"
        const val REQUEST_NOTIFICATIONS = 203
        const val REQUEST_FOLLOWERS = 205
        const val REQUEST_PRIVACY_SETTINGS = 206
        private const val MENU_INITIAL_REVEAL_MIN_MS = 300L

        /**
         * Both tracking strings are computed once when the companion initializes, from whoever is
         * the current user then; later user changes do not recompute them.
         */
        val pageTrackingEvent = if (User.getCurrentUser()?.isPublisherById() == true) "/page/influencer-account" else "/page/consumer-account"
        val accountTrackingEvent = if (User.getCurrentUser()?.isPublisherById() == true) "influencer-account" else "consumer-account"

        /**
         * The flag goes into arguments so the isSubMenu getter can read it back on first access.
         */
        fun newInstance(isSubMenu: Boolean = false) = MenuHostFragment().apply {
            arguments = Bundle().apply {
                putBoolean(IS_SUB_MENU_ARG, isSubMenu)
            }
        }

        var requestFollowersCode: Int = REQUEST_FOLLOWERS
    }

    private fun showDebugFragment(view: View) {
        KotlinExtensions.showComposableFragment(DebugFragment::class.java)
    }

    private fun setupDebugLink() {
        // Keeps the debug link hidden with no click handler for the top-level menu.
        with(binding.debugLink) {
            isVisible = false
            setOnClickListener(null)
        }
    }

    override fun initToolbar() {
        with(binding) {
            with(toolbarInclude) {
                // The title comes from the current adapter, so it follows whatever adapter was
                // last set.
                toolbarTitleField.text = menuAdapter.toolbarTitle
                toolbarLogoView.isVisible = false
                toolbar.setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)
                // The back arrow routes through leave(), which chooses between leaving the
                // sub-menu and popping the tab.
                toolbar.setNavigationOnClickListener { leave() }
            }
        }
    }

    override fun onTabSelected() {
    }

    fun leave() {
        // Inside a sub-menu the flag is cleared before OnTabSelectedMenu gets this fragment;
        // otherwise the tab back stack is popped.
        if (isSubMenu) {
            isSubMenu = false
            OnTabSelectedMenu.setMenuAdapter(this)
        } else {
            TabScreen.tabBackstack.pop()
        }
    }
}

@Composable
internal fun MenuInitialSkeleton() {
    // One brush shared by every placeholder.
    val brush = ltkSkeletonBrush("menu_initial_skeleton")
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(RunwayColors.baseWhite)
                .padding(horizontal = 20.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Header row: a 48dp circle beside two text bars at 48% and 32% of the remaining width.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            LtkSkeletonCircle(brush = brush, modifier = Modifier.size(48.dp))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier.fillMaxWidth(0.48f).height(18.dp)
                )
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier.fillMaxWidth(0.32f).height(12.dp)
                )
            }
        }
        // Eight full-width 48dp blocks stand in for menu rows, spaced 20dp apart by the column.
        repeat(8) {
            LtkSkeletonBlock(
                brush = brush,
                modifier = Modifier.fillMaxWidth().height(48.dp)
            )
        }
    }
}
