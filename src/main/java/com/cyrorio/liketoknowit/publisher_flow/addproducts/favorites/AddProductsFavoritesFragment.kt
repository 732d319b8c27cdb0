/*
 * Runs the "all my favorites" step of the add-products flow, where the user picks products from
 * their favorites into the draft held by DraftDataViewModel. After the view exists, the host must
 * call setDelegates: it stores the data request, wires the search view state, opens
 * AddProductsSelectorFragment as the product list and builds the product drawer bottom sheet. The
 * draft's saved and unsaved product counts drive both the save button colour and whether saving
 * leaves the screen. Saving pops back to the create-post entry, while cancelling or losing the
 * network pops back to the landing entry.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.search.viewmodels.ProductSearchVM
import com.cyrorio.liketoknowit.databinding.PubFragmentAddProductsFavoritesLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.IDataRequest
import com.cyrorio.liketoknowit.publisher_flow.addproducts.delegates.LoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productdrawer.ProductDrawerBottomSheet
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.delegates.SearchProxyDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.AddProductsSelectorFragment
import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.SelectorDelegate
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProductList
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import org.koin.android.ext.android.inject
import timber.log.Timber

class AddProductsFavoritesFragment : BaseFragment(),
    SearchProxyDelegate, LoadingDelegate {
    private lateinit var productDrawerBottomSheet: ProductDrawerBottomSheet

    /**
     * Always 0 here; the screen's view is inflated through the view binding in onCreateView
     * instead.
     */
    private var layoutResId: Int
    private lateinit var binding: PubFragmentAddProductsFavoritesLayoutBinding

    private lateinit var dataRequestDelegate: IDataRequest<ApiResponsePublisherProductList, ApiResponsePublisherProductList>
    private var selectorDelegate: SelectorDelegate? = null

    private val draftDataViewModel: DraftDataViewModel by inject()

    init {
        layoutResId = 0
    }

    override val layoutResourceId: Int?
        get() {
        return layoutResId

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ViewTracking.setCurrentView(trackingName)
        Eventing.logTrackingEvent(trackingName)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PubFragmentAddProductsFavoritesLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Must run after onCreateView because it reads the lateinit binding. It must also run before
     * the fragment detaches, since it is what creates productDrawerBottomSheet.
     */
    fun setDelegates(fetchDataRequest: IDataRequest<ApiResponsePublisherProductList, ApiResponsePublisherProductList>) {
        dataRequestDelegate = fetchDataRequest

        //init search view viewstate
        if (binding.searchViewInclude.searchView.xmlViewState !is ProductSearchVM) {

            binding.searchViewInclude.searchView.xmlViewState = ProductSearchVM()

        }

        (binding.searchViewInclude.searchView.xmlViewState as ProductSearchVM).setDelegates(
            this,
            dataRequestDelegate,
            getString(R.string.search_by_keyword)
        )

        showAllMyFavorites()
        // Runs after showAllMyFavorites because the bottom sheet takes selectorDelegate, which is
        // whatever the creation callback has stored by this point and may still be null.
        setProductDrawerBottomSheet()
    }

    private fun showAllMyFavorites() {
        // The arguments give the selector this screen's tracking page and the back-stack tag to
        // return to. Once the child exists, it becomes the selector delegate, receives the shared
        // data request, and then the first fetch starts with no filters.
        KotlinExtensions.showComposableFragment(
            AddProductsSelectorFragment::class.java,
            bundleOf(
                "ARG_TRACKING_PAGE" to TRACKING_PAGE,
                "ARG_BACK_OUT_TO_FRAGMENT" to getString(R.string.add_products_landing_tag)
            ),
            onFragmentCreated = { fragment, _ ->
            (fragment as AddProductsSelectorFragment)
            selectorDelegate = fragment
            fragment.setDelegates(
                dataRequestDelegate,
                null, null
            )
            dataRequestDelegate.fetch(null, null, null, false)
        })
    }

    override fun onDetach() {
        super.onDetach()
        // Needs setDelegates to have run, because productDrawerBottomSheet is lateinit.
        productDrawerBottomSheet.cleanUp()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Gives the root view a FullStory class name and unmasks it for session capture.
        FS.addClass(view, "AddProductsFavoritesScreen")
        FS.unmask(view)
        setObservers()
        setSearchView(view)

        initToolbar()
    }

    private fun setObservers() {
        // Any change to the draft's products recolours the save action, and the observer is scoped
        // to viewOrLifeCycleOwner.
        draftDataViewModel.productLiveData.observe(viewOrLifeCycleOwner) {
            setMenuItemColor()
        }
    }

    override fun onNetworkStateChanged(isConnected: Boolean, staggerRun: () -> Unit) {
        // Passes its own block to the base class, not the staggerRun it received.
        super.onNetworkStateChanged(isConnected) {
            Timber.d("(+): onNetworkChanged() isConnected: $isConnected")
            onRefreshingStateChanged(isRefreshing = false)
            if (!isConnected) {
                // Offline, it saves without opening create post. If products exist, saveProducts
                // already pops to landing. If the total is 0, this call pops to landing instead,
                // so the screen is left either way.
                if (saveProducts(false) <= 0) toLanding()
            }
        }
    }

    private fun setProductDrawerBottomSheet() {
        productDrawerBottomSheet = ProductDrawerBottomSheet(
            requireContext(),
            TRACKING_PAGE,
            selectorDelegate,
            this,
            binding.bottomSheetLayout.bottomSheet
        )
    }

    private fun setSearchView(view: View) {
        binding.searchViewInclude.searchView.xmlViewState.searchHint.value =
            getString(R.string.search_by_keyword)
    }

    private fun onMenuItemClicked(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save -> {
                saveProducts()
            }
        }
        return true
    }

    /**
     * Commits any unsaved products, then counts saved plus unsaved after the commit. For example,
     * 2 products and 0 unsaved gives 2, which navigates and returns 2. A count of 0 stays on
     * screen and returns 0. The menu path uses createPost = true.
     */
    private fun saveProducts(createPost: Boolean = true): Int {
        EventTrackingManager.publisherFlowLogEventWithPage(
            "/publish/add-products/save-products",
            TRACKING_PAGE
        )

        if (draftDataViewModel.draftData.unsavedProducts.isNotEmpty()) {
            draftDataViewModel.saveProducts()
        }
        val total =
            draftDataViewModel.draftData.products.size + draftDataViewModel.draftData.unsavedProducts.size

        if (total > 0) {
            if (createPost) {
                toCreatePost()
            } else {
                toLanding()
            }

        }
        return total
    }

    private fun toCreatePost() {
        // Flag 0 pops entries above the named one and leaves that entry on top.
        activity?.supportFragmentManager?.popBackStack(
            getString(R.string.create_post_fragment_tag),
            0
        )
    }

    private fun toLanding() {
        // popBackStack can throw IllegalStateException, for example after the state has been
        // saved, and then the whole activity is finished instead.
        try {
            activity?.supportFragmentManager?.popBackStack(
                getString(R.string.add_products_landing_tag),
                0
            )
        } catch (ex: IllegalStateException) {
            activity?.finish()
        }

    }

    override fun initToolbar() {
        binding.toolbarInclude.toolbar.let { toolbar ->
            toolbarTitleField?.text = getString(R.string.all_my_favorites)
            toolbarLogoView?.visibility = View.GONE

            toolbar.setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)
            toolbar.setNavigationOnClickListener { cancelUpdate() }

            // Clearing first stops repeated initToolbar calls from adding the save item twice.
            toolbar.menu?.clear()
            toolbar.inflateMenu(R.menu.pub_menu_generic_save)
            toolbar.setOnMenuItemClickListener(this::onMenuItemClicked)
            setMenuItemColor()
        }
    }

    /**
     * Only the colour changes: the item stays clickable, and a tap with nothing in the draft logs
     * the event without navigating.
     */
    private fun setMenuItemColor() {

        val total =
            draftDataViewModel.draftData.products.size + draftDataViewModel.draftData.unsavedProducts.size
        view?.findViewById<TextView>(R.id.action_save)?.setTextColor(
            if (total > 0) getColor(R.color.runway_text_link_default) else getColor(R.color.runway_text_color_text_disabled)
        )
    }

    private fun getColor(@ColorRes colorId: Int): Int {
        // Returns 0 when the fragment has no context.
        return context?.let { ContextCompat.getColor(it, colorId) } ?: 0
    }

    /**
     * Ignores isSave and always returns to landing.
     */
    override fun cancelUpdate(isSave: Boolean) {
        EventTrackingManager.publisherFlowLogEventWithPage(
            "/publish/add-products/cancel",
            TRACKING_PAGE
        )
        toLanding()
    }

    override fun searchFor(query: String) {
        // Called by ProductSearchVM through the SearchProxyDelegate role.
        dataRequestDelegate.search(query)
    }

    override fun onRefreshingStateChanged(isRefreshing: Boolean) {
        if (isRefreshing) {
            showLoadingSpinner()
        } else {
            hideLoadingSpinner()
        }
    }

    override fun showLoadingSpinner() {
        showLoading()
    }

    override fun hideLoadingSpinner() {
        hideLoading()
    }


    override val trackingName: String
        get() {
        return TRACKING_NAME
    }

    companion object {
        /**
         * TRACKING_NAME is sent as the view and tracking event when the activity is created.
         * TRACKING_PAGE labels the save and cancel events and is passed to the selector and bottom
         * sheet.
         */
        const val TRACKING_NAME = "/page/publish/add-products/all-favorites"
        const val TRACKING_PAGE = "all-my-favorites"
        internal fun newInstance() =
            AddProductsFavoritesFragment().apply {
                arguments = Bundle()
            }
    }

}
