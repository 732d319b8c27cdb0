/*
 * Hosts a three-page favorites screen: a ViewPager backed by a FragmentStatePagerAdapter over a
 * fixed list of child fragments, paired with a TabLayout of custom pill tabs that show badge
 * counts. onCreateView builds the child list and the binding. onViewCreated either stops at the
 * no-auth prompt or creates the adapter, subscribes to per-tab badge counts, and wires the pager
 * and tabs. Selecting a tab restyles the pills, logs a page event, shows chained coach marks for
 * signed-in users and clears the badge data of the page now shown. Child fragments call back
 * through the delegate methods, and isPageReady holds each page's fetch state.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts.container

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.NoAuthHelper
import com.cyrorio.liketoknowit.app.badges.BadgeManager
import com.cyrorio.liketoknowit.databinding.FragmentFavoritesContainerLayoutBinding
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsFragment
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.badges.FavoritesBadgeData
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.FavoritesContainerDelegate
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.IFavoritesFragment
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.feedtab.feedcontainer.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.likes.ui.LikesFragment
import com.cyrorio.liketoknowit.productcard.RemoveProductCardCarouselEvent
import com.cyrorio.liketoknowit.publisher_flow.scheduling.setTextColorRes
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchView
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchTopViewDelegate
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.widgets.Alignment
import com.cyrorio.liketoknowit.widgets.CoachMark
import com.cyrorio.liketoknowit.wishcollection.collectionsviewer.WishCollectionsViewerFragment
import com.skydoves.balloon.ArrowOrientation

import kotlin.math.roundToInt

class FavoritesContainerFragment :
    BaseFragment(),
    FavoritesContainerDelegate,
    ScrollToTopDelegate,
    GlobalSearchTopViewDelegate {

    companion object {
        const val TRACKING_NAME = "favorites"
        const val NUMBER_OF_FRAGMENTS = 3
        /**
         * Tab and page positions; they index fragments, tabNames, isPageReady and the TabLayout
         * tabs alike, so their order must match getFragments.
         */
        const val PRODUCTS_IDX = 0
        const val POSTS_IDX = 1
        const val MY_LISTS_IDX = 2
        const val WISH_FOR_PRODUCT = 2
        const val UNWISH_FOR_PRODUCT = 3
        const val SMOOTH_SCROLL_TO_POSITION = 5
        const val REQUEST_DATA_REFRESH = 6

        /**
         * String resource ids of the pill titles, read by position in setTabs, so entry 0 titles
         * the products tab.
         */
        @StringRes
        val tabNames: MutableList<Int> = mutableListOf(
            R.string.favorite_products_pill_heading,
            R.string.favorites_posts_pill_heading,
            R.string.favorites_my_lists_pill_heading
        )

        fun newInstance(): FavoritesContainerFragment {
            val args = Bundle()
            val fragment = FavoritesContainerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override val trackingName: String
        get() = TRACKING_NAME

    override fun clearGlobalSearchResults() {
        binding.globalSearchToolbar
            ?.root?.findViewById<GlobalSearchView>(R.id.global_search_view)
            ?.clearResults()
    }

    override fun searchFor(query: String) {
        binding.globalSearchToolbar
            ?.root?.findViewById<GlobalSearchView>(R.id.global_search_view)
            ?.doExternalSearch(query)
    }

    /**
     * True from the start of onCreateView until the end of onViewCreated; while set,
     * tabbedToContainer logs no tab event and skips the My Lists refresh.
     */
    private var creatingView = false
    private var isInstantiated = false
    private lateinit var binding: FragmentFavoritesContainerLayoutBinding
    private lateinit var pagerAdapter: PagerAdapter
    /**
     * Survives view recreation because the fragment instance keeps it; setupViews opens the pager
     * on this page and setTabs styles this tab as selected.
     */
    private var selectedTabPos = PRODUCTS_IDX
    private var skipClear: Boolean = false
    /**
     * Per-page fetch state read by selectPage and initiateFetch: true means fetch on next
     * selection, null means already fetched, false means waiting for initiateFetch. All pages
     * start as true.
     */
    private val isPageReady = arrayOf<Boolean?>(true, true, true)

    /**
     * Filled once by getFragments and kept across view recreation, so the same child instances and
     * delegates are reused.
     */
    private val fragments: MutableList<IFavoritesFragment> = mutableListOf()
    private var areTabsSet = false
    /**
     * Only the first onTabSelected passes true to tabbedToContainer, which suppresses the
     * analytics event for the tab chosen automatically at setup.
     */
    private var initialInternalTab = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        creatingView = true
        // Runs before inflation so the adapter created in onViewCreated finds the child list
        // already filled.
        getFragments()
        binding = FragmentFavoritesContainerLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override val layoutResourceId: Int?
        get() = R.layout.fragment_favorites_container_layout

    /**
     * Each read calls NoAuthHelper with the no_auth_layout view and the wish prompt strings;
     * requireContext and requireActivity throw if the fragment is not attached, so read it only
     * while attached.
     */
    private val isNoAuth: Boolean
        get() {
            val context = requireContext()
            val activity = requireActivity()
            val root = view?.findViewById<View>(R.id.no_auth_layout)
            val title = getString(R.string.no_auth_wish_title)
            val description = getString(R.string.no_auth_wish_description)
            val signInText: String? = null
            val isCollectionsTab = false
            val noQuotesWhenSigningIn = true
            return NoAuthHelper.isNoAuth(
                context,
                activity,
                root,
                title,
                description,
                isCollectionsTab,
                noQuotesWhenSigningIn,
                signInText
            )
        }

    /**
     * The returned listener shows the coach mark passed in, which lets showCoachMarks chain
     * products to posts to My Lists on dismiss.
     */
    private fun productsDismissListener(productsTab: CoachMark?, who: String): () -> Unit {
        return {
            productsTab?.show()
        }
    }

    private fun productsAction(who: String): (View) -> Unit {
        return {
        }
    }

    private fun postsDismissListener(productsTab: CoachMark?, who: String): () -> Unit {
        return {
            productsTab?.show()
        }
    }

    private fun postsAction(who: String): (View) -> Unit {
        return {
        }
    }

    private fun myListsDismissListener(who: String): () -> Unit {
        return {
        }
    }

    private fun myListsAction(who: String): (View) -> Unit {
        return {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When not signed in, nothing below runs: no adapter, no badge observers and no pager
        // setup, so binding.viewPager has no adapter.
        if (isNoAuth) {
            AmplitudeTrackingManager.skippableAuthCollectionsPrompt()
            return
        }

        // A new adapter is built on first creation and after state restore; otherwise the existing
        // adapter from an earlier view is reused.
        if (savedInstanceState != null || !isInstantiated) {
            pagerAdapter = PagerAdapter(childFragmentManager)
        }

        // A positive count shows both the badge icon and its number on the tab; zero or less hides
        // both. The lookups return null until setTabs has installed the custom tab views.
        BadgeManager.observe("FAVORITES_PRODUCTS_BADGE_KEY") { badge, count ->
            getProductsTabBadge()?.visibility = when (count > 0) {
                true -> View.VISIBLE
                else -> View.GONE
            }
            getProductsTabBadgeNumber()?.visibility = when (count > 0) {
                true -> View.VISIBLE
                else -> View.GONE
            }
            getProductsTabBadgeNumber()?.text = getTabBadgeValue(count)
            if (count > 0) { skipClear = true }
        }

        BadgeManager.observe("FAVORITES_POSTS_BADGE_KEY") { badge, count ->
            getPostsTabBadge()?.visibility = when (count > 0) {
                true -> View.VISIBLE
                else -> View.GONE
            }
            getPostsTabBadgeNumber()?.visibility = when (count > 0) {
                true -> View.VISIBLE
                else -> View.GONE
            }
            getPostsTabBadgeNumber()?.text = getTabBadgeValue(count)
            if (count > 0) { skipClear = true }
        }

        BadgeManager.observe("FAVORITES_MY_LISTS_BADGE_KEY") { badge, count ->
            getMyListsTabBadge()?.visibility = when (count > 0) {
                true -> View.VISIBLE
                else -> View.GONE
            }
            getMyListsTabBadgeNumber()?.visibility = when (count > 0) {
                true -> View.VISIBLE
                else -> View.GONE
            }
            getMyListsTabBadgeNumber()?.text = getTabBadgeValue(count)
            if (count > 0) { skipClear = true }
        }

        setupViews()
        isInstantiated = true

        creatingView = false
    }

    /**
     * Caps the badge text: 0 or below gives an empty string, 7 gives "7", 10 gives "10", and 11 or
     * more gives "10+".
     */
    private fun getTabBadgeValue(num: Int): String {
        return when {
            num <= 0 -> ""
            num <= 10 -> num.toString()
            else -> "10+"
        }
    }

    private val onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            // Recorded before tabbedToContainer, which checks it to decide whether to refresh My
            // Lists.
            selectedTabPos = tab.position
            setTabTextAndBackground(tab, true)

            tabbedToContainer(initialInternalTab)
            initialInternalTab = false
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            // Tells other bus subscribers to remove their product card carousel whenever the user
            // leaves a tab.
            MainBus.sBus.post(RemoveProductCardCarouselEvent())
            setTabTextAndBackground(tab, false)
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
            val max = fragments.size - 1
            val idx = tab.position
            // Bounds check guards against a tab position with no matching child; only children
            // that implement ScrollToTopDelegate react.
            if (idx in 0..max) {
                (fragments[tab.position] as? ScrollToTopDelegate)?.scrollToTop()
            }
        }
    }

    private fun tabSwitchEvent() {
        // Maps the visible page to a path suffix, so page 1 logs "/page/favorites/posts"; any
        // other index logs nothing.
        val itemSuffix = when (binding.viewPager.currentItem) {
            PRODUCTS_IDX -> "products"
            POSTS_IDX -> "posts"
            MY_LISTS_IDX -> "my-lists"
            else -> null
        }
        if (null != itemSuffix) {
            AmplitudeTrackingManager.logEvent("/page/favorites/$itemSuffix")
        }
    }

    /**
     * Called on every tab selection; ignore suppresses only the analytics event, not the badge
     * clearing or coach marks.
     */
    fun tabbedToContainer(ignore: Boolean = false) {
        if (!ignore && !creatingView) { tabSwitchEvent() }
        // Until onViewCreated has finished setup once, only the analytics event can run.
        if (!isInstantiated) { return }
        if (null != User.getCurrentUser()?.authToken) {
            showCoachMarks()
        }
        // skipClear is reset here, so the badge data of the page now shown is cleared on each call
        // past the instantiation check.
        skipClear = false
        when (binding.viewPager.currentItem) {
            PRODUCTS_IDX -> if (!skipClear) { FavoritesBadgeData.clearProducts() }
            POSTS_IDX -> if (!skipClear) { FavoritesBadgeData.clearPosts() }
            MY_LISTS_IDX -> if (!skipClear) { FavoritesBadgeData.clearMyLists() }
        }
        if (!creatingView) {
            // My Lists reloads its current list each time it is selected after view creation, not
            // during the initial setup.
            if (MY_LISTS_IDX == selectedTabPos) {
                (fragments[MY_LISTS_IDX] as? WishCollectionsViewerFragment)?.refreshCurrentList()
            }
        }
        skipClear = false
    }

    private fun getTabAt(idx: Int): TabLayout.Tab? {
        return binding.favoritesTablayout.getTabAt(idx)
    }

    private fun getCustomView(idx: Int): View? {
        return getTabAt(idx)?.customView
    }

    private fun getTabBadge(idx: Int): ImageView? {
        return getCustomView(idx)?.findViewById<ImageView?>(R.id.icon)
    }

    private fun getTabBadgeNumber(idx: Int): TextView? {
        return getCustomView(idx)?.findViewById<TextView>(R.id.badge_number)
    }

    private fun getProductsTabBadge(): ImageView? {
        return getTabBadge(PRODUCTS_IDX)
    }

    private fun getPostsTabBadge(): ImageView? {
        return getTabBadge(POSTS_IDX)
    }

    private fun getMyListsTabBadge(): ImageView? {
        return getTabBadge(MY_LISTS_IDX)
    }

    private fun getProductsTabBadgeNumber(): TextView? {
        return getTabBadgeNumber(PRODUCTS_IDX)
    }

    private fun getPostsTabBadgeNumber(): TextView? {
        return getTabBadgeNumber(POSTS_IDX)
    }

    private fun getMyListsTabBadgeNumber(): TextView? {
        return getTabBadgeNumber(MY_LISTS_IDX)
    }

    /**
     * areTabsSet makes repeated calls no-ops; setupViews resets it so the custom views are applied
     * again after setupWithViewPager rebuilds the tabs.
     */
    private fun setTabs() {
        if (areTabsSet) { return }
        areTabsSet = true
        for (idx in 0 until NUMBER_OF_FRAGMENTS) {
            val tab = binding.favoritesTablayout.getTabAt(idx)
            if (tab != null) {
                tab.setCustomView(R.layout.dual__tab_custom_view_with_number_badge_layout)
                val padding = 10.0f
                // Every tab gets 10dp left padding and only the last also gets right padding,
                // giving equal gaps between and around the pills.
                val leftRightPaddingPx = this.convertDpToPixel(padding).toInt()
                // the last tab also gets right padding
                if (idx == NUMBER_OF_FRAGMENTS - 1) {
                    tab.view.setPadding(leftRightPaddingPx, 0, leftRightPaddingPx, 0)
                } else {
                    tab.view.setPadding(leftRightPaddingPx, 0, 0, 0)
                }
                tab.customView?.run {
                    val tabTitle = findViewById<TextView>(R.id.title)
                    tabTitle?.text = getString(tabNames[idx])
                }

                // Styles the tab matching selectedTabPos as selected, so a restored page shows the
                // right pill color.
                setTabTextAndBackground(tab, idx == selectedTabPos)
            }
        }
    }

    /**
     * Uses the system display metrics, with 160 dpi as the baseline: at 480 dpi, 10dp gives 10 * 3
     * = 30 px, rounded to a whole pixel.
     */
    private fun convertDpToPixel(dp: Float): Float {
        val metrics = Resources.getSystem().displayMetrics
        val px = dp * (metrics.densityDpi / 160f)
        return px.roundToInt().toFloat()
    }

    /**
     * Out-of-range indexes are ignored. A page marked true fetches once and becomes null, so the
     * first selectPage(0) calls fetchData(true) and later calls do nothing; only a
     * FavoriteProductsFragment child is fetched here.
     */
    override fun selectPage(whoAmI: Int) {
        if (whoAmI < PRODUCTS_IDX || whoAmI > isPageReady.size - 1) { return }
        val nextFragment = fragments.getOrNull(whoAmI)
        val isReady = isPageReady[whoAmI]
        if (isReady == true) {
            isPageReady[whoAmI] = null
            (nextFragment as? FavoriteProductsFragment)?.fetchData(true)
        }
    }

    /**
     * Only a page in state false is switched back to true and fetched at once through selectPage;
     * pages in true or null are left alone.
     */
    override fun initiateFetch(whoAmI: Int) {
        if (whoAmI < PRODUCTS_IDX || whoAmI > isPageReady.size - 1) { return }
        val isReady = isPageReady[whoAmI]
        if (isReady == false) {
            isPageReady[whoAmI] = true
            selectPage(whoAmI)
        }
    }

    override fun setCurrentItem(who: Int, smoothScroll: Boolean) {
        // Ignores indexes outside the child list, which keeps a stray delegate call from moving
        // the pager out of range.
        if (who < PRODUCTS_IDX || who > fragments.size - 1) { return }
        binding.viewPager.setCurrentItem(who, smoothScroll)
    }

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {}

        override fun onPageScrollStateChanged(state: Int) {}
    }

    override fun scrollToTop() {
        val currentIdx = binding.viewPager.currentItem
        // The current page scrolls to top only if its child implements ScrollToTopDelegate; the
        // app bar is expanded with animation either way.
        if (currentIdx in PRODUCTS_IDX..fragments.size - 1) {
            (fragments[binding.viewPager.currentItem] as? ScrollToTopDelegate)?.scrollToTop()
        }
        binding.toolbarLayout.setExpanded(true, true)
    }

    private fun setupViews() {
        binding.viewPager.run {
            adapter = pagerAdapter
            // With three pages and a limit of three, the pager keeps every child alive while
            // switching.
            offscreenPageLimit = NUMBER_OF_FRAGMENTS
            addOnPageChangeListener(onPageChangeListener)
            // The pager does not save its own state, so the page it opens on comes from
            // selectedTabPos set just below.
            isSaveEnabled = false
            setCurrentItem(selectedTabPos)
        }
        with(binding.favoritesTablayout) {
            addOnTabSelectedListener(onTabSelectedListener)
            // Links the tabs to the pager; the tab selected listener was added first so it sees
            // selections made through the pager.
            setupWithViewPager(binding.viewPager, true)
        }

        areTabsSet = false
        setTabs()
    }

    /**
     * Selected pills get the black filled background with white text, others the light gray
     * background with black text; nothing happens to tabs without a custom view.
     */
    private fun setTabTextAndBackground(tab: TabLayout.Tab, selected: Boolean) {
        val tabTitle = tab.customView?.findViewById<TextView>(R.id.title)
        tab.customView?.setBackgroundResource(
            when (selected) {
                true -> R.drawable.pub_pill_black_filled_text_view
                else -> R.drawable.pub_pill_light_gray_filled_text_view
            }
        )
        if (tabTitle != null) {
            setTextColorRes(
                textView = tabTitle,
                colorRes = when (selected) {
                    true -> R.color.white
                    else -> R.color.black
                }
            )
        }
    }

    /**
     * Builds the three children only when the list is empty, in the same order as the index
     * constants, and gives each this fragment as its delegate.
     */
    private fun getFragments() {
        if (fragments.isEmpty()) {
            fragments.add(FavoriteProductsFragment.newInstance(0))
            fragments.add(LikesFragment.newInstance())
            fragments.add(WishCollectionsViewerFragment.newInstance())

            fragments.forEach {
                it.setDelegates(this)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The bus registration lives only between onResume and onPause, so this fragment receives
        // bus events only while resumed.
        MainBus.sBus.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        MainBus.sBus.register(this)
    }

    /**
     * A fixed count of three pages, each served from the prebuilt fragments list, so getItem
     * returns an existing child rather than a new one.
     */
    private inner class PagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragments[position] as Fragment
        }

        override fun getCount(): Int {
            return NUMBER_OF_FRAGMENTS
        }
    }

    private fun showCoachMarks() {
        // Builds the My Lists mark first, then the posts mark pointing to it, then the products
        // mark pointing to posts; only products is shown directly, and each dismissal shows the
        // next. A tab without a custom view gives a null mark, which ends the chain there.
        if (ABTest.showFavoritesCoachMarks) {
            val whoAmI = "FavoritesContainerFragment"
            val myListsTab = getTabAt(MY_LISTS_IDX)
            val myListsTabView = myListsTab?.customView
            val myListsCoachMark = if (myListsTabView != null) {
                CoachMark().get(
                    view = myListsTabView,
                    header = null,
                    description = getString(R.string.view_your_lists),
                    id = "${whoAmI}MyListsPillCoachMark",
                    position = 1,
                    baseFragment = this,
                    alignment = Alignment.BOTTOM,
                    arrowOrientation = ArrowOrientation.TOP,
                    popUpOnDismissListener = myListsDismissListener("${whoAmI}MyListsPillCoachMark"),
                    customClickAction = myListsAction("${whoAmI}MyListsPillCoachMark")
                )
            } else {
                null
            }
            val postsTab = getTabAt(POSTS_IDX)
            val postsTabView = postsTab?.customView
            val postsCoachMark = if (postsTabView != null) {
                CoachMark().get(
                    view = postsTabView,
                    header = null,
                    description = getString(R.string.view_your_favorite_posts),
                    id = "${whoAmI}PostsPillCoachMark",
                    position = 1,
                    baseFragment = this,
                    alignment = Alignment.BOTTOM,
                    arrowOrientation = ArrowOrientation.TOP,
                    popUpOnDismissListener = postsDismissListener(
                        productsTab = myListsCoachMark,
                        who = "${whoAmI}PostsPillCoachMark"
                    ),
                    customClickAction = postsAction("${whoAmI}PostsPillCoachMark")
                )
            } else {
                null
            }
            val productsTab = getTabAt(PRODUCTS_IDX)
            val productsTabView = productsTab?.customView

            productsTabView?.let {
                val productsCoachMark = CoachMark().get(
                    view = productsTabView,
                    header = null,
                    description = getString(R.string.shop_your_favorite_products),
                    id = "${whoAmI}ProductsPillCoachMark",
                    position = 1,
                    baseFragment = this,
                    alignment = Alignment.BOTTOM,
                    arrowOrientation = ArrowOrientation.TOP,
                    popUpOnDismissListener = productsDismissListener(
                        productsTab = postsCoachMark,
                        who = "${whoAmI}ProductsPillCoachMark"
                    ),
                    customClickAction = productsAction("${whoAmI}ProductsPillCoachMark")
                )
                productsCoachMark?.show()
            }
        }
    }
}
