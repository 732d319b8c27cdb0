/*
 * Hosts a two-page search screen, with product results at index 0 and publisher results at index
 * 1, in a ViewPager whose own tab labels and underlines follow the pager. onActivityCreated reads
 * the arguments and sets up the toolbar and the shared search bar. It then takes one of two paths:
 * the normal path with both pages and tab listeners, or the no-results path with only the product
 * page and hidden tabs. Each page fragment is created once, cached in a field, and given a
 * LiveData from the activity-scoped MasterSearchViewModel that says whether its page is active.
 * Every call to setTabAttributes posts the active page to that view model, so the view model must
 * be fetched before any page fragment is created.
 */
package com.cyrorio.liketoknowit.search.mastersearch

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.appcompat.widget.Toolbar
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.SearchFragmentDelegate
import com.cyrorio.liketoknowit.search.SearchViewDelegate
import com.cyrorio.liketoknowit.search.searchinfluencers.SearchPublishersFragment
import com.cyrorio.liketoknowit.search.searchproducts.SearchProductsFragment

class MasterSearchFragment : BaseFragment(), SearchFragmentDelegate, SearchViewDelegate {

    /**
     * Filled from ARG_SEARCH_TERM in handleArguments or through setSearchTerm; this class only
     * stores it and hands it back through getSearchTerm.
     */
    private var mSearchTerm: String? = null
    /**
     * Read from ARG_NO_RESULTS before the view is set up; when true the screen builds only the
     * product page, hides the tabs and gives the toolbar a back arrow.
     */
    var mNoResultsView: Boolean = false
    private lateinit var mPagerAdapter: PagerAdapter
    private lateinit var mMasterSearchViewModel: MasterSearchViewModel
    /**
     * Page fragments are cached here by the getters below, so the pager adapter and the
     * initial-page logic work on the same instances; onDestroy clears them.
     */
    private var mProductSearchFragment: SearchProductsFragment? = null
    private var mInfluencerSearchFragment: SearchPublishersFragment? = null
    /**
     * Guards the one-time move to the product page; onDestroy does not reset it, so it holds for
     * the life of this fragment object.
     */
    private var mIsInitialPageSet = false

    override fun setSearchTerm(searchTerm: String?) {
        mSearchTerm = searchTerm
    }

    override fun getSearchTerm(): String? {
        return mSearchTerm
    }

    override val trackingName: String
        get() {
        return TRACKING_NAME
    }

    override val layoutResourceId: Int
        get() {
        return R.layout.master_search_fragment
    }

    /**
     * handleArguments must run first, because initToolbar and the branch below both read
     * mNoResultsView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        handleArguments()
        initToolbar()
        showSearchView()
        if (mNoResultsView) setupNoResultsView()
        else setupNormalView()
    }

    /**
     * getViewModels must come before the fragment getters, which read the lateinit
     * mMasterSearchViewModel and would throw if it were unset.
     */
    private fun setupNormalView() {
        setupPager()
        setupTabListeners()
        getViewModels()
        getProductSearchFragment()
        getInfluencerSearchFragment()
        setInitialPage()
    }

    /**
     * This path attaches no tab or page-change listeners and does not create the publisher
     * fragment itself, though the adapter can still create it if the pager asks for page 1.
     */
    private fun setupNoResultsView() {
        setupPager()
        removeTabs()
        getViewModels()
        getProductSearchFragment()
        setProductsPage()
    }

    /**
     * GONE rather than INVISIBLE, so the hidden tabs take no space in no-results mode.
     */
    private fun removeTabs() {
        val productTab = view!!.findViewById<TextView>(R.id.productTabTV)
        productTab.visibility = View.GONE
        val productTabLine = view!!.findViewById<View>(R.id.productTabShadowV)
        productTabLine.visibility = View.GONE
        val influencerTab = view!!.findViewById<TextView>(R.id.influencerTabTV)
        influencerTab.visibility = View.GONE
        val influencerTabLine = view!!.findViewById<View>(R.id.influencerTabShadowV)
        influencerTabLine.visibility = View.GONE
    }

    /**
     * A key missing from the bundle leaves its default in place, so the no-argument newInstance
     * gives a null term and the normal two-page view.
     */
    private fun handleArguments() {
        arguments?.let {
            if (it.containsKey(ARG_SEARCH_TERM)) mSearchTerm = it.getString(ARG_SEARCH_TERM)
            if (it.containsKey(ARG_NO_RESULTS)) mNoResultsView = it.getBoolean(ARG_NO_RESULTS)
        }
    }

    /**
     * The search layout belongs to the activity, not to this fragment; it is raised above its
     * siblings and shown each time this screen is set up.
     */
    private fun showSearchView() {
        activity?.findViewById<RelativeLayout>(R.id.home_search_layout)?.bringToFront()
        activity?.findViewById<RelativeLayout>(R.id.home_search_layout)?.visibility = View.VISIBLE
    }

    /**
     * Fills the toolbar, title and placeholder properties this class inherits, and adds a back
     * arrow only in no-results mode; the click handler casts the activity to HomeActivity.
     */
    override fun initToolbar() {
        toolbar = view!!.findViewById<Toolbar>(R.id.toolbar_include)
        toolbarTitleField = view!!.findViewById<View>(R.id.toolbar_include).findViewById<TextView>(R.id.toolbar_title_field)
        searchPlaceholder = view!!.findViewById<View>(R.id.search_placeholder)
        setToolbarTitle(activity!!.getString(R.string.search))
        if (mNoResultsView) {
            toolbar?.setNavigationIcon(R.drawable.ic_arrow_back_vector)
            toolbar?.setNavigationOnClickListener { (activity as HomeActivity).onUpPressed() }
        }
        else{
            toolbar?.navigationIcon = null
        }
    }

    /**
     * childFragmentManager makes the page fragments children of this fragment rather than of the
     * activity.
     */
    private fun setupPager() {
        mPagerAdapter = PagerAdapter(childFragmentManager)
        view!!.findViewById<ViewPager>(R.id.pagerViewVP).adapter = mPagerAdapter
    }

    /**
     * A tab click animates the pager to that page and restyles the tabs at once; swipes are
     * handled by the page-change listener.
     */
    private fun setupTabListeners() {
        view!!.findViewById<TextView>(R.id.productTabTV).setOnClickListener {
            view!!.findViewById<ViewPager>(R.id.pagerViewVP).setCurrentItem(PRODUCT_SEARCH, true)
            setTabAttributes(view!!.findViewById<ViewPager>(R.id.pagerViewVP).currentItem)
        }
        view!!.findViewById<TextView>(R.id.influencerTabTV).setOnClickListener {
            view!!.findViewById<ViewPager>(R.id.pagerViewVP).setCurrentItem(INFLUENCER_SEARCH, true)
            setTabAttributes(view!!.findViewById<ViewPager>(R.id.pagerViewVP).currentItem)
        }

        view!!.findViewById<ViewPager>(R.id.pagerViewVP).addOnPageChangeListener(PageChangeListener())
    }

    /**
     * Resets every label and underline to full opacity, then hides the underline and dims the
     * label of the page not shown. It ends by posting the page to the view model; a page outside
     * both cases leaves all at full opacity and marks every page inactive.
     */
    private fun setTabAttributes(page: Int) {
        val productLine = view!!.findViewById<View>(R.id.productTabShadowV)
        productLine.alpha = 1f
        val productTab = view!!.findViewById<TextView>(R.id.productTabTV)
        productTab.alpha = 1f
        val influencerLine = view!!.findViewById<View>(R.id.influencerTabShadowV)
        influencerLine.alpha = 1f
        val influencerTab = view!!.findViewById<TextView>(R.id.influencerTabTV)
        influencerTab.alpha = 1f
        when (page) {
            PRODUCT_SEARCH -> {
                productLine.visibility = View.VISIBLE
                productTab.alpha = 1f
                influencerLine.visibility = View.INVISIBLE
                influencerTab.alpha = DISABLED_ALPHA
            }
            INFLUENCER_SEARCH -> {
                influencerLine.visibility = View.VISIBLE
                influencerTab.alpha = 1f
                productLine.visibility = View.INVISIBLE
                productTab.alpha = DISABLED_ALPHA
            }
        }
        mMasterSearchViewModel.postPageIsActive(page)
    }

    // Cross-fades the tab labels and underlines while the pager is being dragged
    private fun fadeTabAttributes(page: Int, offset: Float) {
        // An offset of zero means the pager rests on page, so the settled styling is applied
        // instead.
        if (offset == 0f) {
            setTabAttributes(page)
            return
        }
        // During a drag both underlines stay visible and are faded by alpha alone.
        val productLine = view!!.findViewById<View>(R.id.productTabShadowV)
        if (productLine.visibility != View.VISIBLE) productLine.visibility = View.VISIBLE
        val influencerLine = view!!.findViewById<View>(R.id.influencerTabShadowV)
        if (influencerLine.visibility != View.VISIBLE) influencerLine.visibility = View.VISIBLE
        val productTab = view!!.findViewById<TextView>(R.id.productTabTV)
        val influencerTab = view!!.findViewById<TextView>(R.id.influencerTabTV)

        when (page) {
            PRODUCT_SEARCH -> {
                productTab.alpha = DISABLED_ALPHA + (1 - offset)
                productLine.alpha = 1 - offset
                influencerTab.alpha = DISABLED_ALPHA + offset
                influencerLine.alpha = offset
            }
            else -> {
                productTab.alpha = DISABLED_ALPHA + offset
                productLine.alpha = offset
                influencerTab.alpha = DISABLED_ALPHA + (1 - offset)
                influencerLine.alpha = 1 - offset
            }
        }
    }

    /**
     * Scoped to the activity, so every fragment in that activity asking for this class gets the
     * same instance and the same page LiveData.
     */
    private fun getViewModels() {
        mMasterSearchViewModel = ViewModelProvider(activity!!).get(MasterSearchViewModel::class.java)
    }

    /**
     * Selection itself is ignored; styling follows scroll progress and is settled when scrolling
     * goes idle.
     */
    inner class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {}

        override fun onPageScrolled(pos: Int, posOffset: Float, offsetPixels: Int) {
            fadeTabAttributes(pos, posOffset)
        }

        override fun onPageScrollStateChanged(state: Int) {
            when (state) {
                // Once the pager settles, restyle from the page it landed on, which also posts
                // that page as active.
                ViewPager.SCROLL_STATE_IDLE -> setTabAttributes(view!!.findViewById<ViewPager>(R.id.pagerViewVP).currentItem)
            }
        }
    }

    /**
     * Creates the product page once, passing the no-results flag and the LiveData for page 0 and
     * registering this fragment as its search-view delegate; later calls return the cached
     * instance until onDestroy clears it.
     */
    fun getProductSearchFragment(): Fragment {
        if (mProductSearchFragment == null) {
            mProductSearchFragment = SearchProductsFragment.newInstance(mNoResultsView)
            mProductSearchFragment?.setSearchActiveLiveData(mMasterSearchViewModel.getPage(PRODUCT_SEARCH))
            mProductSearchFragment?.mSearchViewDelegate = this
        }
        return mProductSearchFragment ?: Fragment()
    }

    /**
     * Same lazy creation as the product page, with the LiveData for page 1 and no delegate.
     */
    fun getInfluencerSearchFragment(): Fragment {
        if (mInfluencerSearchFragment == null) {
            mInfluencerSearchFragment = SearchPublishersFragment.newInstance()
            mInfluencerSearchFragment?.setSearchActiveLiveData(mMasterSearchViewModel.getPage(INFLUENCER_SEARCH))
        }
        return mInfluencerSearchFragment ?: Fragment()
    }

    /**
     * Runs the first page setup at most once, and only after both page fragments exist.
     */
    private fun setInitialPage() {
        if (!mIsInitialPageSet && mProductSearchFragment != null && mInfluencerSearchFragment != null) {
            mIsInitialPageSet = true
            initiateFetchingSearchConfiguration()
        }
    }

    /**
     * No-results counterpart of setInitialPage, needing only the product page.
     */
    private fun setProductsPage(){
        if (!mIsInitialPageSet && mProductSearchFragment != null) {
            mIsInitialPageSet = true
            initiateFetchingSearchConfiguration()
        }
    }

    /**
     * Puts the pager on the product page and styles the tabs for it, so the product page is the
     * first one told it is active.
     */
    private fun initiateFetchingSearchConfiguration(){
        view!!.findViewById<ViewPager>(R.id.pagerViewVP).setCurrentItem(PRODUCT_SEARCH)
        setTabAttributes(PRODUCT_SEARCH)
        mMasterSearchViewModel.postPageIsActive(PRODUCT_SEARCH)
    }

    /**
     * The pager calls getItem when it needs a page instance; returning the cached fragments keeps
     * the pager and this class on the same objects. With NUM_PAGES at 2 the pager asks only for
     * positions 0 and 1.
     */
    private inner class PagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int = NUM_PAGES

        override fun getItem(position: Int): Fragment =
                when (position) {
                    PRODUCT_SEARCH -> getProductSearchFragment()
                    INFLUENCER_SEARCH -> getInfluencerSearchFragment()
                    else -> Fragment()
                }
    }

    /**
     * Contract for a page that takes the LiveData saying whether that page is active.
     */
    interface MasterSearchInterface {
        fun setSearchActiveLiveData(liveData: LiveData<Boolean>)
    }

    /**
     * Dropping the cached pages lets a later setup create fresh instances.
     */
    override fun onDestroy() {
        super.onDestroy()
        mProductSearchFragment = null
        mInfluencerSearchFragment = null
    }

    /**
     * PRODUCT_SEARCH and INFLUENCER_SEARCH serve both as pager positions and as indices into the
     * view model's page list.
     */
    companion object {
        const val TRACKING_NAME= "master-search-fragment"
        const val ARG_SEARCH_TERM = "ARG_SEARCH_TERM"
        const val ARG_NO_RESULTS = "ARG_NO_RESULTS"
        const val PRODUCT_SEARCH = 0
        const val INFLUENCER_SEARCH = 1
        const val INITIAL_PAGE = PRODUCT_SEARCH
        const val DISABLED_ALPHA = 0.2f

        /**
         * Empty arguments keep the defaults that handleArguments leaves in place.
         */
        fun newInstance(): MasterSearchFragment {
            val args = Bundle()
            val fragment = MasterSearchFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Both keys are always written, so handleArguments overrides both defaults.
         */
        fun newInstance(searchTerm: String, isNoResults: Boolean): MasterSearchFragment {
            val args = Bundle()
            args.putString(MasterSearchFragment.ARG_SEARCH_TERM, searchTerm)
            args.putBoolean(MasterSearchFragment.ARG_NO_RESULTS, isNoResults)
            val fragment = MasterSearchFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
