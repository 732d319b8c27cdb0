/*
 * Shows two rows, the creator's folders and all of their favorites. Tapping a row puts a list
 * screen in place of this one in the activity's fragment container and adds it to the back stack.
 * The list screen then gets the data request that loads it. The product drawer sheet is built once
 * the view exists and cleaned up in onDetach. Leaving, by toolbar or cancelUpdate, pops back to
 * the create-post screen.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.landing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.databinding.PubFragmentAddProductsLandingLayoutBinding
import com.cyrorio.liketoknowit.databinding.PubListItemAddProductsLandingLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.FavoritesDataRequestImpl
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.FoldersDataRequestImpl
import com.cyrorio.liketoknowit.publisher_flow.addproducts.favorites.AddProductsFavoritesFragment
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.AddProductsFoldersFragment
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.AddProductsFoldersViewItem
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productdrawer.ProductDrawerBottomSheet

/**
 * First screen of adding products to a post: where to pick them from (the creator's folders or
 * all their favorites), with the drawer of the products picked so far at the bottom.
 */
class AddProductsLandingFragment : BaseFragment() {

    companion object {
        /**
         * TRACKING_NAME is the view path sent with view tracking; TRACKING_PAGE is the page name
         * sent with the drawer and cancel events.
         */
        const val TRACKING_NAME = "/page/publish/add-products"
        const val TRACKING_PAGE = "add-products"

        fun newInstance(args: Bundle): AddProductsLandingFragment =
            AddProductsLandingFragment().apply { arguments = args }
    }

    override val trackingName: String = TRACKING_NAME

    /**
     * lateinit, set in onCreateView, so anything that reads it must run after that.
     */
    private lateinit var binding: PubFragmentAddProductsLandingLayoutBinding
    private var productDrawerBottomSheet: ProductDrawerBottomSheet? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PubFragmentAddProductsLandingLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reported each time the view is created, including on return from a list screen, because
        // replace destroyed this view.
        ViewTracking.setCurrentView(trackingName)
        Eventing.logTrackingEvent(trackingName)

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = LandingAdapter(
            listOf(
                AddProductsFoldersViewItem(R.drawable.pub_ic_fav_folders_green_new, getString(R.string.my_folders)) { showMyFolders() },
                AddProductsFoldersViewItem(R.drawable.ic_favorite_black_24dp, getString(R.string.all_my_favorites)) { showAllMyFavorites() }
            )
        )
        // Arguments are the context, the tracking page name, a null third value, this fragment as
        // host and the sheet view from the included layout.
        productDrawerBottomSheet = ProductDrawerBottomSheet(
            requireContext(),
            TRACKING_PAGE,
            null,
            this,
            binding.bottomSheetLayout.bottomSheet
        )
    }

    override fun initToolbar() {
        toolbar = binding.toolbarInclude.toolbar
        toolbarTitleField = binding.toolbarInclude.toolbarTitleField
        toolbarLogoView = binding.toolbarInclude.toolbarLogoView
        toolbarLogoView?.visibility = View.GONE
        setToolbarTitle(getString(R.string.add_product))
        binding.toolbarInclude.toolbar.apply {
            setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)
            // The back arrow calls cancelUpdate with the base class default for status, so the
            // cancel event is logged here as well.
            setNavigationOnClickListener { cancelUpdate() }
        }
    }

    /** Back to the post; products picked but not saved yet stay in the drawer's list. */
    override fun cancelUpdate(status: Boolean) {
        // Logged before the pop so the event is recorded even though this screen is about to go
        // away.
        EventTrackingManager.publisherFlowLogEventWithPage("/publish/add-products/cancel", TRACKING_PAGE)
        // Flag 0 pops every entry above the create-post entry but keeps that entry; if no entry
        // has that tag, nothing is popped.
        activity?.supportFragmentManager?.popBackStack(getString(R.string.create_post_fragment_tag), 0)
    }

    private fun showMyFolders() {
        val folders = AddProductsFoldersFragment.newInstance()
        val tag = getString(R.string.add_products_folders_fragment_tag)
        val fragmentManager = requireActivity().supportFragmentManager
        // replace removes this screen's view from the container; the back stack entry named by the
        // tag brings it back on back press.
        fragmentManager.commit {
            replace(R.id.fragment_container, folders, tag)
            addToBackStack(tag)
        }
        // The folder list needs its view before it gets its data request.
        fragmentManager.executePendingTransactions()
        // The request runs on the folder fragment's own lifecycleScope, so its work ends when that
        // fragment is destroyed; trackingPage names the page for search events.
        folders.setDelegates(
            FoldersDataRequestImpl(folders.lifecycleScope, folders).apply { trackingPage = "my-favorites-folders" },
            null
        )
    }

    private fun showAllMyFavorites() {
        val favorites = AddProductsFavoritesFragment.newInstance()
        // The ":favorites" suffix keeps this back stack entry's name distinct from the landing tag
        // itself.
        val tag = getString(R.string.add_products_landing_tag) + ":favorites"
        val fragmentManager = requireActivity().supportFragmentManager
        fragmentManager.commit {
            replace(R.id.fragment_container, favorites, tag)
            addToBackStack(tag)
        }
        // For the same reason as with the folders, the favorites screen must exist before
        // setDelegates runs.
        fragmentManager.executePendingTransactions()
        favorites.setDelegates(
            FavoritesDataRequestImpl(favorites.lifecycleScope, favorites).apply {
                trackingPage = AddProductsFavoritesFragment.TRACKING_PAGE
            }
        )
    }

    override fun onDetach() {
        super.onDetach()
        // Runs when the fragment leaves its activity; the safe call skips cleanup if no view was
        // ever created.
        productDrawerBottomSheet?.cleanUp()
    }

    /**
     * A fixed-size adapter over the two landing rows.
     */
    private class LandingAdapter(private val items: List<AddProductsFoldersViewItem>) :
        RecyclerView.Adapter<LandingAdapter.RowHolder>() {

        class RowHolder(val row: PubListItemAddProductsLandingLayoutBinding) : RecyclerView.ViewHolder(row.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
            RowHolder(PubListItemAddProductsLandingLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val item = items[position]
            holder.row.icon.setImageResource(item.iconRes)
            holder.row.title.text = item.title
            // Each tap runs the action the item was built with; for the first row, that opens the
            // folder list.
            holder.row.root.setOnClickListener { item.run() }
        }
    }
}
