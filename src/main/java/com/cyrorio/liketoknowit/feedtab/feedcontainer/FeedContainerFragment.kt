/*
 * Hosts a four-page home feed, with a Following page and three suggested pages, in a ViewPager
 * driven by a TabLayout with custom pill-shaped tabs. The child fragments are built once into a
 * list whose order must match the *_FRAGMENT_IDX constants, and most delegate calls go to the
 * Following page only while it is the current page. Each suggested page is fetched the first time
 * its tab is selected, tracked per page in isPageReady. Events for the Following feed are queued
 * until fireEvents reports the feed attached, then replayed in order. A badge on the For You tab
 * appears once a due time kept in preferences has passed, and an alarm is rescheduled six hours
 * ahead.
 */
package com.cyrorio.liketoknowit.feedtab.feedcontainer

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.FloatingActionButtonContainer
import com.cyrorio.liketoknowit.app.FloatingActionButtonDelegate
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.delegates.FloatingActionButtonVisibilityDelegate
import com.cyrorio.liketoknowit.delegates.VideoComponentDelegate
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.feed.delegates.IFeedFragment
import com.cyrorio.liketoknowit.feed.following.ui.FollowingFragment
import com.cyrorio.liketoknowit.feed.suggested.ui.SuggestedFragment
import com.cyrorio.liketoknowit.feedtab.feedcontainer.delegates.FeedEventDelegate
import com.cyrorio.liketoknowit.feedtab.feedcontainer.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.feedtab.suggestedcontainer.SuggestedTabsView.SuggestedTypes
import com.cyrorio.liketoknowit.feedtab.suggestedcontainer.delegates.SuggestedContainerDelegate
import com.cyrorio.liketoknowit.productcard.RemoveProductCardCarouselEvent
import com.cyrorio.liketoknowit.publisher_flow.scheduling.setTextColorRes
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchView
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchTopViewDelegate
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.SwipeDisabledViewPager
import com.cyrorio.liketoknowit.video.ScrollToReShowVideo
import com.cyrorio.liketoknowit.video.VideoManager
import com.cyrorio.liketoknowit.video.VideoManager.Companion.getObjectId
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import kohii.v1.exoplayer.KohiiExoPlayer
import org.koin.android.ext.android.inject
import timber.log.Timber

class FeedContainerFragment : BaseFragment(),
    FeedEventDelegate, FloatingActionButtonDelegate,
    SuggestedContainerDelegate, ScrollToTopDelegate,
    VideoComponentDelegate, GlobalSearchTopViewDelegate,
    FloatingActionButtonContainer {

    private val preferences: SharedPreferences by inject()
    private val videoManager: VideoManager by inject()

    /**
     * Player captured from the Following page while the pager starts moving away from it. The
     * Following tab-selected branch uses it to scroll back to the video and then resets it to
     * null.
     */
    var activePlayer: KohiiExoPlayer? = null

    /**
     * Created in onViewCreated, which runs after onCreateView has filled fragments, so getItem
     * never sees an empty list.
     */
    private lateinit var pagerAdapter: PagerAdapter

    /**
     * Guards setTabs against running twice on the same TabLayout. setupViews resets it so that
     * each new view gets its custom tabs.
     */
    private var areTabsSet = false
    /**
     * Set once the first adapter exists. With it, a view rebuilt without saved state keeps the
     * same adapter.
     */
    private var isInstantiated = false

    /**
     * Target of the badge alarm broadcast. It is built in onCreateView, so setTabJewelAlarm must
     * not run before that.
     */
    private lateinit var jewelIntent: Intent
    /**
     * Last tab chosen by the user, restored as the pager's current item when the views are
     * rebuilt.
     */
    private var selectedTabPos = 0

    // Per page: false = not requested yet, true = fetch requested, null = already fetched
    private val isPageReady = Array<Boolean?>(NUMBER_OF_FRAGMENTS) { idx -> idx == FOR_YOU_POSITION }
    private val fragments = mutableListOf<IFeedFragment>()
    private val followingFragment: FollowingFragment?
        get() = fragments[FOLLOWING_FRAGMENT_IDX] as? FollowingFragment
    private val forYouFragment: SuggestedFragment?
        get() = fragments[FOR_YOU_FRAGMENT_IDX] as? SuggestedFragment
    private val trendingFragment: SuggestedFragment?
        get() = fragments[TRENDING_FRAGMENT_IDX] as? SuggestedFragment
    private val recentlyJoinedFragment: SuggestedFragment?
        get() = fragments[RECENTLY_JOINED_FRAGMENT_IDX] as? SuggestedFragment

    override val trackingName: String?
        get() = TRACKING_NAME
    override val layoutResourceId: Int?
        get() = R.layout.fragment_feed_container_layout

    /**
     * True only when a view exists, its pager is on index 0 and a fragment sits at that index. A
     * missing view gives null, which makes it false.
     */
    fun isFollowingShowing() = view?.findViewById<SwipeDisabledViewPager>(R.id.view_pager)?.currentItem
        .let { it != null && it == FOLLOWING_FRAGMENT_IDX && fragments.getOrNull(FOLLOWING_FRAGMENT_IDX) != null }

    override fun setVisibility(isVisible: Boolean) {
        if (isFollowingShowing())
            followingFragment?.setVisibility(isVisible)
    }

    override fun notifyOnBackPressedToThisFragment() {
        if (isFollowingShowing())
            followingFragment?.notifyOnBackPressedToThisFragment()
    }

    /**
     * Returns the fragment of the current page. With no view the position is -1, getOrNull gives
     * null, and the container itself is returned.
     */
    override fun getComponent(): Any {
        val position = view?.findViewById<SwipeDisabledViewPager>(R.id.view_pager)?.currentItem ?: -1
        return fragments.getOrNull(position) ?: this
    }

    override fun setSelectedLtkId(ltkId: String?) {
        if (isFollowingShowing())
            followingFragment?.selectedLtkId = ltkId
    }

    override fun getSelectedLtkId(): String? {
        return if (isFollowingShowing())
            followingFragment?.selectedLtkId
        else null
    }

    override fun componentIsActive(): Boolean {
        return if (isFollowingShowing())
            followingFragment?.componentIsActive() ?: false
        else
            false
    }

    override fun clearGlobalSearchResults() {
        view?.findViewById<View>(R.id.global_search_toolbar)
            ?.findViewById<GlobalSearchView>(R.id.global_search_view)
            ?.clearResults()
    }

    override fun searchFor(query: String) {
        view?.findViewById<View>(R.id.global_search_toolbar)
            ?.findViewById<GlobalSearchView>(R.id.global_search_view)
            ?.doExternalSearch(query)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        getFragments()
        jewelIntent = Intent(context, SuggestedTabJewelAlarmReceiver::class.java)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Makes a new adapter on the first creation and whenever saved state is being restored. It
        // keeps the old adapter only when the view is rebuilt without saved state after an earlier
        // creation.
        if (!(savedInstanceState == null && isInstantiated)) {
            pagerAdapter = PagerAdapter(childFragmentManager)
            isInstantiated = true
        }
        setupViews()
    }

    private fun setTabs() {
        if (areTabsSet)
            return
        areTabsSet = true
        // setupWithViewPager recreates the tabs from the adapter, so the custom view, its title
        // and its pill style have to be applied afterwards to each of the four tabs.
        for (position in 0 until NUMBER_OF_FRAGMENTS) {
            view?.findViewById<TabLayout>(R.id.suggested_following_tablayout)
                ?.getTabAt(position)?.apply {
                setCustomView(R.layout.dual__tab_custom_view_with_badge_layout)
                customView?.findViewById<TextView>(com.appboy.R.id.title)?.text = getString(tabNames[position])
                setTabTextAndBackground(this, position == selectedTabPos)
            }
        }
        // The one-time flag is cleared before the jump, so the switch to For You happens once and
        // not on every later view creation.
        if (AppConfig.showSuggestedInsteadOfFollowing()) {
            AppConfig.setShowSuggestedInsteadOfFollowing(false)
            setCurrentItem(FOR_YOU_FRAGMENT_IDX, true)
        }
    }

    override fun selectPage(whoAmI: Int) {
        // Accepts indices 0 through 3. Only a page marked true, meaning requested, moves to null,
        // and only a SuggestedFragment actually fetches. The Following page just gets marked.
        if (whoAmI >= FOLLOWING_FRAGMENT_IDX && whoAmI <= isPageReady.size - 1) {
            val item = fragments.getOrNull(whoAmI)
            if (isPageReady[whoAmI] == true) {
                isPageReady[whoAmI] = null
                if (item is SuggestedFragment)
                    item.fetchFeed(true)
            }
        }
    }

    override fun initiateFetch(whoAmI: Int) {
        if (whoAmI >= FOLLOWING_FRAGMENT_IDX && whoAmI <= isPageReady.size - 1) {
            // Acts only on pages still false, so repeated tab selections fetch a page once. For
            // example, selecting Trending (2) twice fetches on the first selection only.
            if (isPageReady[whoAmI] == false) {
                isPageReady[whoAmI] = true
                selectPage(whoAmI)
            }
        }
    }

    override fun setCurrentItem(who: Int, smoothScroll: Boolean) {
        // Out-of-range indices are ignored, and so is the call when there is no view.
        if (who in FOLLOWING_FRAGMENT_IDX..(fragments.size - 1))
            view?.findViewById<SwipeDisabledViewPager>(R.id.view_pager)?.setCurrentItem(who, smoothScroll)
    }

    /**
     * Sets the tracking source before switching, so the Following tab-selected handling sees the
     * right source.
     */
    fun selectFeed() {
        ViewTracking.source = FOLLOWING_FEED_TRACKING_NAME
        view?.findViewById<SwipeDisabledViewPager>(R.id.view_pager)?.currentItem = FOLLOWING_FRAGMENT_IDX
    }

    override fun scrollToTop() {
        // Scrolls the current page to top if it implements ScrollToTopDelegate. The app bar is
        // expanded in every case, even when there is no page or no delegate.
        val position = view?.findViewById<SwipeDisabledViewPager>(R.id.view_pager)?.currentItem ?: -1
        if (position in FOLLOWING_FRAGMENT_IDX..(fragments.size - 1))
            (fragments[position] as? ScrollToTopDelegate)?.scrollToTop()

        view?.findViewById<AppBarLayout>(R.id.tabbar_layout)?.setExpanded(true, true)
    }

    /**
     * Queued routing request. fragment is a page index, or null for the Following page. obj
     * carries the Product or LtkWithProduct payload, or null.
     */
    private class Event(
        val event: Int,
        val fragment: Int?,
        val obj: Any?
    )

    private val mEvents: MutableList<Event> = mutableListOf()
    /**
     * Becomes true in fireEvents, and nothing here sets it back to false. After that, events run
     * immediately instead of being queued.
     */
    private var feedIsAttached: Boolean = false

    fun eventRouter(event: Int, fragment: Int?) {
        when (feedIsAttached) {
            true -> doEvents(event, fragment, null)
            else -> mEvents.add(Event(event, fragment, null))
        }
    }

    /**
     * Only events addressed to the Following index are handled. Events for any other index are
     * dropped, neither run nor queued.
     */
    fun eventRouter(event: Int, fragment: Int, product: Product) {
        if (fragment == FOLLOWING_FRAGMENT_IDX) {
            when (feedIsAttached) {
                true -> when (event) {
                    WISH_FOR_PRODUCT -> followingFragment?.wishForProduct(product)
                    UNWISH_FOR_PRODUCT -> followingFragment?.unWishForProduct(product)
                }
                else -> mEvents.add(Event(event, fragment, product))
            }
        }
    }

    fun eventRouter(event: Int, fragment: Int, ltkWithProduct: LtkWithProduct) {
        if (fragment == FOLLOWING_FRAGMENT_IDX) {
            when (feedIsAttached) {
                true -> when (event) {
                    UPDATE_RECENTLY_SHOPPED -> followingFragment?.updateFeedRecentlyShoppedProduct(ltkWithProduct)
                }
                else -> mEvents.add(Event(event, fragment, ltkWithProduct))
            }
        }
    }

    /**
     * Replays queued events in the order they arrived, then empties the queue so that none of them
     * runs twice.
     */
    override fun fireEvents() {
        feedIsAttached = true
        for (event in mEvents) {
            doEvents(event.event, event.fragment, event.obj)
        }
        mEvents.clear()
    }

    private fun doEvents(event: Int, fragment: Int?, obj: Any?) {
        // Both null and 0 route to the Following page. Codes the when does not list are ignored,
        // and the payload is cast to the type each code expects.
        if (fragment == null || fragment == FOLLOWING_FRAGMENT_IDX) {
            when (event) {
                INITIATE_FETCH -> followingFragment?.initiateFetch()
                WISH_FOR_PRODUCT -> followingFragment?.wishForProduct(obj as Product)
                UNWISH_FOR_PRODUCT -> followingFragment?.unWishForProduct(obj as Product)
                UPDATE_RECENTLY_SHOPPED -> followingFragment?.updateFeedRecentlyShoppedProduct(obj as LtkWithProduct)
                SMOOTH_SCROLL_TO_POSITION -> followingFragment?.smoothScrollToPosition(0)
                REQUEST_DATA_REFRESH -> followingFragment?.requestDataRefresh()
            }
        }
    }

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            // Once the pager settles on Following, the captured player is no longer needed and is
            // cleared. It is then captured afresh the next time the user swipes away.
            if (state == ViewPager.SCROLL_STATE_IDLE && isFollowingShowing()) {
                activePlayer = null
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // Captures the player only once per move, so the first scroll callback fixes which
            // player is remembered while the pager is still leaving Following.
            if (activePlayer == null) {
                activePlayer = videoManager.activePlayer(followingFragment)
                Timber.d("kohii-cons: setting activePlayer: ${activePlayer.getObjectId()}")
            }
        }

        override fun onPageSelected(position: Int) {
            if (activePlayer == null) {
                activePlayer = videoManager.activePlayer(followingFragment)
                Timber.d("kohii-cons: setting activePlayer: ${activePlayer.getObjectId()}")
            }
        }
    }

    private fun setupViews() {
        view?.findViewById<SwipeDisabledViewPager>(R.id.view_pager)?.adapter = pagerAdapter
        // Keeping all four pages alive means switching tabs never destroys a feed or its scroll
        // position.
        view?.findViewById<SwipeDisabledViewPager>(R.id.view_pager)?.offscreenPageLimit = NUMBER_OF_FRAGMENTS
        view?.findViewById<SwipeDisabledViewPager>(R.id.view_pager)?.addOnPageChangeListener(onPageChangeListener)
        // The pager's own state saving is turned off, and the tab is restored from selectedTabPos
        // on the next line instead.
        view?.findViewById<SwipeDisabledViewPager>(R.id.view_pager)?.isSaveEnabled = false
        view?.findViewById<SwipeDisabledViewPager>(R.id.view_pager)?.currentItem = selectedTabPos
        // Added before setupWithViewPager so that the custom handler also receives the selections
        // made by tab-pager syncing.
        view?.findViewById<TabLayout>(R.id.suggested_following_tablayout)?.addOnTabSelectedListener(onTabSelectedListener)
        view?.findViewById<TabLayout>(R.id.suggested_following_tablayout)
            ?.setupWithViewPager(view?.findViewById(R.id.view_pager), true)
        // The TabLayout has just been rebuilt, so the guard is reset to force setTabs to style the
        // new tabs.
        areTabsSet = false
        setTabs()
    }

    private val onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            selectedTabPos = tab.position
            setTabTextAndBackground(tab, true)
            val activity = requireActivity()

            when (tab.position) {
                FOLLOWING_FRAGMENT_IDX -> {
                    ViewTracking.source = FOLLOWING_FEED_TRACKING_NAME
                    followingFragment?.setVisibility(true)
                    if (activePlayer != null) {
                        Timber.d("kohii-cons: resume activePlayer: ${activePlayer.getObjectId()}")
                        // Returning to Following with a remembered player scrolls its list so the
                        // video shows again. The player is then dropped, so this happens once per
                        // return.
                        ScrollToReShowVideo(
                            recyclerView = { followingFragment?.getFollowingFragmentRecyclerView() },
                            areWeShowingAVideo_weAreUsingLastScrollPosition = { true },
                            areWeShowingAVideo_weAreNotUsingLastScrollPosition = { true }
                        ).scroll(lifecycleScope, false)
                        activePlayer = null
                    }
                    videoManager.setVolume(false)
                    if (activity is FloatingActionButtonVisibilityDelegate)
                        activity.showFloatingActionButton()
                }
                // Index 1 is also the For You page, so this branch handles the For You tab. It
                // pauses Following playback, hides the badge and reschedules its alarm, but only
                // when a Following fragment exists.
                JEWEL_FRAGMENT_IDX -> {
                    followingFragment?.let { fragment ->
                        Timber.d("kohii-cons: pause activePlayer: ${activePlayer.getObjectId()}")
                        videoManager.pause(activePlayer, fragment)
                        fragment.setVisibility(false)
                        videoManager.setVolume(true)
                        resetTabJewel()
                        setTabJewelAlarm()
                    }
                    initiateFetch(tab.position)
                    // Tab positions are one ahead of SuggestedTypes, because index 0 is Following.
                    // Tab 1 maps to entry 0 and tab 3 maps to entry 2.
                    ViewTracking.source = SuggestedTypes.values()[tab.position - 1].source
                    if (activity is FloatingActionButtonVisibilityDelegate)
                        activity.showFloatingActionButton()
                }
                else -> {
                    initiateFetch(tab.position)
                    ViewTracking.source = SuggestedTypes.values()[tab.position - 1].source
                    if (activity is FloatingActionButtonVisibilityDelegate)
                        activity.showFloatingActionButton()
                }
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            // Posted on every tab change, so a product card carousel open on the old page is
            // removed.
            MainBus.sBus.post(RemoveProductCardCarouselEvent())
            setTabTextAndBackground(tab, false)
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
            // Reselecting a tab scrolls that page to top, if its fragment implements
            // ScrollToTopDelegate.
            val size = fragments.size - 1
            if (tab.position in FOLLOWING_FRAGMENT_IDX..size) {
                val delegate = fragments[tab.position] as? ScrollToTopDelegate
                if (delegate != null)
                    delegate.scrollToTop()
            }
        }
    }

    private fun setTabTextAndBackground(tab: TabLayout.Tab, selected: Boolean) {
        val image = tab.customView?.findViewById<TextView>(com.appboy.R.id.title)
        // A selected tab gets a black pill with white text. An unselected tab gets a light gray
        // pill with black text.
        tab.customView?.setBackgroundResource(
            if (selected)
                R.drawable.pub_pill_black_filled_text_view
            else
                R.drawable.pub_pill_light_gray_filled_text_view
        )
        image?.setTextColorRes(if (selected) R.color.white else R.color.black)
    }

    private inner class PagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * Returns the instances built in getFragments instead of new ones, so the list order
         * defines the page order.
         */
        override fun getItem(position: Int): Fragment = fragments[position] as Fragment
        override fun getCount(): Int = NUMBER_OF_FRAGMENTS
    }

    private fun getFragments() {
        // Builds the list only once, so a view rebuilt later keeps the same child instances and
        // their delegates. Each SuggestedFragment gets its type position, which is one less than
        // its page index.
        if (fragments.isEmpty()) {
            fragments.add(FollowingFragment.newInstance())
            fragments.add(SuggestedFragment.newInstance(FOR_YOU_POSITION))
            fragments.add(SuggestedFragment.newInstance(TRENDING_POSITION))
            fragments.add(SuggestedFragment.newInstance(RECENTLY_JOINED_POSITION))

            followingFragment?.setDelegates(this)
            forYouFragment?.setDelegates(this)
            trendingFragment?.setDelegates(this)
            recentlyJoinedFragment?.setDelegates(this)
        }
    }

    fun resetTabJewel() {
        // Hides the badge and pushes its next due time six hours ahead.
        getTabJewelIcon()?.visibility = View.GONE
        setTabJewelAlarm()
    }

    private fun isShowTabJewel() =
        ((view?.findViewById<SwipeDisabledViewPager>(R.id.view_pager)?.currentItem ?: -1) != JEWEL_FRAGMENT_IDX) &&
            (System.currentTimeMillis() > preferences.getLong(JEWEL_DUE_TO_SHOW_TAG, 0L))

    private fun showTabJewel() {
        if (isShowTabJewel()) {
            getTabJewelIcon()?.visibility = View.VISIBLE
        }
    }

    /**
     * Run when the alarm fires: shows the badge if it is due, then schedules the next alarm six
     * hours on.
     */
    fun tabJewelAlarmEvent() {
        showTabJewel()
        setTabJewelAlarm()
    }

    private fun getTabJewelIcon() = view?.findViewById<TabLayout>(R.id.suggested_following_tablayout)
        ?.getTabAt(JEWEL_FRAGMENT_IDX)?.customView
        ?.findViewById<ImageView>(com.appboy.R.id.icon)

    fun setTabJewelAlarm() {
        // For example, a current time of T gives a due time of T + 21,600,000 ms. It is stored so
        // that isShowTabJewel can check it after a restart.
        val future = System.currentTimeMillis() + SIX_HOURS_IN_MILLIS
        preferences.edit().putLong(JEWEL_DUE_TO_SHOW_TAG, future).apply()
        // The fixed request code and FLAG_UPDATE_CURRENT reuse a single PendingIntent, so each
        // call replaces the earlier alarm rather than adding another.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, jewelIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        (context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager).set(AlarmManager.RTC_WAKEUP, future, pendingIntent)
    }

    override fun onPause() {
        super.onPause()
        // Unregisters in onPause to match the registration in onResume, so bus events reach this
        // fragment only while it is resumed.
        MainBus.sBus.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        MainBus.sBus.register(this)
        // Checks the badge on every resume, since the due time may have passed while the fragment
        // was in the background.
        showTabJewel()
    }

    companion object {
        /**
         * Event codes used by eventRouter and doEvents for Following page actions.
         */
        const val INITIATE_FETCH = 1
        const val WISH_FOR_PRODUCT = 2
        const val UNWISH_FOR_PRODUCT = 3
        const val UPDATE_RECENTLY_SHOPPED = 4
        const val SMOOTH_SCROLL_TO_POSITION = 5
        const val REQUEST_DATA_REFRESH = 6

        /**
         * 1000 × 60 × 60 × 6 = 21,600,000 ms between badge alarms.
         */
        const val SIX_HOURS_IN_MILLIS: Long = 1000L * 60 * 60 * 6
        const val JEWEL_DUE_TO_SHOW_TAG = "JEWEL_DUE_TO_SHOW_TAG"
        const val TRACKING_NAME = "home-feed"
        const val FOLLOWING_FEED_TRACKING_NAME = "feed-following"

        /**
         * Page indices in the pager and in fragments. These must match the order used in
         * getFragments and tabNames.
         */
        const val FOLLOWING_FRAGMENT_IDX = 0
        const val FOR_YOU_FRAGMENT_IDX = 1
        const val TRENDING_FRAGMENT_IDX = 2
        const val RECENTLY_JOINED_FRAGMENT_IDX = 3
        /**
         * The same index as FOR_YOU_FRAGMENT_IDX, so the badge sits on the For You tab.
         */
        const val JEWEL_FRAGMENT_IDX = 1

        /**
         * Suggested type positions passed to SuggestedFragment.newInstance. Each is one less than
         * the page index of its fragment.
         */
        const val FOR_YOU_POSITION = 0
        const val TRENDING_POSITION = 1
        const val RECENTLY_JOINED_POSITION = 2

        const val FIRST_SUGGESTED_POSITION = 1
        const val LAST_SUGGESTED_POSITION = 3

        const val NUMBER_OF_FRAGMENTS = 4
        /**
         * Tab title resources in page-index order. setTabs looks them up by tab position.
         */
        val tabNames = mutableListOf(R.string.following, R.string.for_you, R.string.trending, R.string.recently_joined)

        /**
         * Creates the fragment with an empty argument bundle, since no setup values are passed in.
         */
        fun newInstance(): FeedContainerFragment {
            val args = Bundle()
            val fragment = FeedContainerFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
