/*
 * Drives a list of wish collections on top of LtksAdapter, whose rows are an optional banner ad,
 * one header, the collections, and a loading row while loading. getItemViewType decides each
 * position's type from isLoading and havePromotion. onCreateViewHolder picks a creator for that
 * type, and bindViewHolder sends each row to its own bind method. update replaces the backing list
 * under a lock and refreshes every row. Removals and wish-count changes edit the same list that
 * wishCollections exposes. Collection positions become list indices by subtracting the loading,
 * banner and header rows.
 */
package com.cyrorio.liketoknowit.wishcollection.collectionsviewer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.discover.LtksAdapter
import com.cyrorio.liketoknowit.discover.delegates.StopLoadingDelegate
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.patcher.BannerAdViewHolder
import com.cyrorio.liketoknowit.patcher.model.PromotionObject
import com.cyrorio.liketoknowit.search.globalsearch.HeaderWith4Icons4PillsViewHolder
import com.cyrorio.liketoknowit.wishcollection.NewWishCollectionsViewerViewHolder
import com.cyrorio.liketoknowit.wishcollection.WishCollectionsViewerViewHolder
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishCollectionActionsDelegate
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionPlusTopImages

import timber.log.Timber

class WishCollectionsViewerAdapter(
        lifeCycleDelegate: LifeCycleDelegate,
        context: Context?,
        stopLoadingDelegate: StopLoadingDelegate,
        private val wishCollectionActionsDelegate: WishCollectionActionsDelegate)
    : LtksAdapter(null, null, lifeCycleDelegate, context, null, stopLoadingDelegate) {

    /**
     * Holds the most recently created NewWishCollectionsViewerViewHolder. It can be read from
     * outside, but only this adapter assigns it.
     */
    var newWishCollectionsViewerViewHolder: NewWishCollectionsViewerViewHolder? = null
        private set
    private val wishCollectionPlusTopImages: MutableList<WishCollectionPlusTopImages>
    private var wishCollectionViewHolders: MutableMap<String, WishCollectionsViewerViewHolder>
    private val showOptionsMenuDialog: () -> Unit


    /**
     * Returns the backing list itself, so callers that change it change the rows this adapter
     * binds.
     */
    internal val wishCollections: MutableList<WishCollectionPlusTopImages>
        get() = wishCollectionPlusTopImages

    /**
     * One less than the list size, and never below zero: 3 collections give 2, and an empty list
     * gives 0.
     */
    internal val recordCount: Int
        get() = Math.max(0, wishCollectionPlusTopImages.size - 1)

    /**
     * One row per collection, plus the loading row, the banner row and the header row where
     * present. For example, 3 collections while loading with a banner give 6 rows.
     */
    override fun getItemCount(): Int {
        return wishCollectionPlusTopImages.size +
                (if (isLoading) 1 else 0) +
                (if (havePromotion == true) 1 else 0) +
                1 // For header viewholder
    }

    val promotionObject: PromotionObject
        get() = getLtksPromotionObject()

    /**
     * Asks the base adapter for the "Collection" promotion before the list and holder map are
     * created.
     */
    init {
        getPromotion("Collection", context)
        wishCollectionPlusTopImages = ArrayList()
        wishCollectionViewHolders = LinkedHashMap()
        // Looks up the fragment each time the lambda runs. It does nothing if there is no fragment
        // or the fragment is not a WishCollectionActionsDelegate.
        showOptionsMenuDialog = {
            val fragment = lifeCycleDelegate.lifeCycleFragment
            (fragment as? WishCollectionActionsDelegate)?.showOptionsMenuDialog()
        }
    }

    /**
     * Any view type other than the four handled here throws IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        val vhCreator: ViewHolderCreator<*> =
            if (viewType == -1)
                createLoadingViewHolderCreator()
            else if (viewType == BANNER_AD_VIEW_TYPE)
                createBannerAdViewHolderCreator()
            else if (viewType == COLLECTION_VIEW_TYPE)
                createCollectionViewHolderCreator()
            else if (viewType == SECTION_VIEW_TYPE)
                createSectionViewHolderCreator() // Header is SECTION_VIEW_TYPE
            else
                throw IllegalArgumentException("Can't make ViewHolderCreator of type $viewType")
        val inflater = LayoutInflater.from(context)
        val wishesCollectionsHolder = vhCreator.create(inflater, parent)
        // Each new NewWishCollectionsViewerViewHolder replaces the one kept before.
        if (wishesCollectionsHolder is NewWishCollectionsViewerViewHolder) {
            newWishCollectionsViewerViewHolder = wishesCollectionsHolder
        }
        return wishesCollectionsHolder
    }

    override fun getItemViewType(position: Int): Int {
        // The loading check comes first, so the loading row takes its position even if the banner
        // or header rule would also match.
        if (isLoading && position == getLoadingItemPosition()) {
            return -1
        }
        // The banner ad, when present, is the first row
        if (havePromotion == true && position == 0) {
            return BANNER_AD_VIEW_TYPE
        }
        // The header follows the banner ad, or is the first row without one
        if (havePromotion == true && position == 1 || havePromotion == false && position == 0) {
            return SECTION_VIEW_TYPE
        }

        return COLLECTION_VIEW_TYPE
    }

    override fun createSectionViewHolderCreator(): ViewHolderCreator<*> =
            HeaderWith4Icons4PillsViewHolder.Creator()

    private fun createCollectionViewHolderCreator(): ViewHolderCreator<*> =
            WishCollectionsViewerViewHolder.Creator()

    /**
     * Both bind overloads end in bindViewHolder; the overload without payloads passes an empty
     * list.
     */
    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int, payloads: List<Any>) {
        bindViewHolder(holder, position, payloads)
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        bindViewHolder(holder, position, ArrayList<Any>())
    }

    private fun bindViewHolder(holder: AbstractViewHolder<*>, position: Int, payloads: List<Any>) {
        val itemViewType = getItemViewType(position)

        if (itemViewType == SECTION_VIEW_TYPE) {
            bindSectionViewHolder(holder)
        } else if (itemViewType == -1) {
            bindLoadingViewHolder(holder)
        } else if (itemViewType == BANNER_AD_VIEW_TYPE) {
            bindBannerAdViewHolder(holder as BannerAdViewHolder)
        } else if (itemViewType == COLLECTION_VIEW_TYPE) {
            // The property is copied into a local so the null check holds for the call. When it is
            // null, delegates are skipped but the row is still bound.
            val lifeCycleDelegate = lifeCycleDelegate
            if (lifeCycleDelegate != null) {
                (holder as WishCollectionsViewerViewHolder)
                        .setDelegates(wishCollectionActionsDelegate, lifeCycleDelegate)
            }
            bindWishCollectionViewHolder(holder as WishCollectionsViewerViewHolder, position)
        }
    }

    /**
     * Nothing beyond the base binding happens when context is null.
     */
    override fun bindSectionViewHolder(holder: AbstractViewHolder<*>?) {
        super.bindSectionViewHolder(holder)

        val sectionHolder = holder as HeaderWith4Icons4PillsViewHolder
        (context)?.let {
            val header =
                    if (ABTest.showNewFavoritesTab)
                        it.getString(R.string.favorites_my_lists_pill_heading)
                    else
                        it.getString(R.string.collections)
            val subtitle = "+${it.getString(R.string.add)}"
            val showBackIcon = false
            // The pill creates a new collection or list, and the icon opens the options menu. Both
            // ignore the position they receive.
            val onSearchClick = { position: Int -> wishCollectionActionsDelegate.createNewCollectionOrList() }
            val onMenuClick = { position: Int ->
                showOptionsMenuDialog()
            }
            sectionHolder.bind(
                    HeaderWith4Icons4PillsViewHolder.Item(
                            title = header,
                            pillTitle1 = subtitle,
                            onPillClicked1 = onSearchClick,
                            hideIcon1 = false,
                            icon1 = R.drawable.ic_more_vert_dark_vector,
                            onIconClicked1 = onMenuClick
                    ),
                    it
            )
        }
    }

    /**
     * With a banner and no loading row, position 2 maps to index 0.
     */
    private fun bindWishCollectionViewHolder(holder: WishCollectionsViewerViewHolder, position: Int) {

        // Map the adapter position to a list index by skipping the loading, banner ad and header rows
        val wishCollectionsPosition = position - (if (isLoading) 1 else 0) - (if (havePromotion == true) 1 else 0) - 1
        try {
            val wishPlusTopImages = wishCollectionPlusTopImages[wishCollectionsPosition]
            // Records the holder under the collection id, replacing any earlier holder for that
            // id.
            wishCollectionViewHolders[wishPlusTopImages.wishCollection.id] = holder

            (context)?.let {
                holder.bind(wishPlusTopImages, it)
            }
        } catch (e: IndexOutOfBoundsException) {
            // An index outside the list is only logged, and the row is left unbound.
            Timber.e("IIOE in bindWishCollectionViewHolder")
        }

    }

    internal fun update(list: List<WishCollectionPlusTopImages>) {
        // Ends any loading state before the new list is shown.
        stopLoading()
        // A repeated list is cut down to its first copy
        val items = if (listIsDuplicated(list)) {
            // Keeps indices 0 through (size-1)/2, so a list of 5 keeps its first 3 items.
            list.slice(0..(list.size - 1) / 2)
        } else {
            list
        }
        // The clear and addAll happen under the list's own lock, so they run as one step for code
        // that locks on the same list.
        synchronized(wishCollectionPlusTopImages) {
            wishCollectionPlusTopImages.clear()
            wishCollectionPlusTopImages.addAll(items)
        }
        notifyDataSetChanged()
    }

    /**
     * Needs at least 3 items. Item 0 is never compared, and items from index 1 on are matched by
     * id against the second half. For size 5, the second half is 3..4, so list[1] is compared with
     * list[3] and list[2] with list[4]. Any mismatch returns false.
     */
    private fun listIsDuplicated(list: List<WishCollectionPlusTopImages>): Boolean {
        if (list.isNotEmpty() && list.size >= 3) {
            val secondHalf = (list.size - 1) / 2 + 1..list.size - 1
            var counter = 1
            for (index in secondHalf) {
                if (list[counter].wishCollection.id != list[index].wishCollection.id) {
                    return false
                }
                counter++
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Ids match ignoring case, and if several match, the last one is removed. An unknown id
     * changes nothing. The adapter position is found with the same row offsets used when binding.
     */
    internal fun removeWishCollection(wishCollectionId: String) {
        var f: Int = -1
        wishCollections.forEachIndexed { index, element ->
            if (element.wishCollection.id.equals(wishCollectionId, true)) {
                f = index
            }
        }
        if (f != -1) {
            wishCollections.removeAt(f)
            notifyItemRemoved(f + (if (isLoading) 1 else 0) + (if (havePromotion == true) 1 else 0) + 1)
        }
    }

    /**
     * Sets every collection's wishesCount to 0. No notify is sent, so visible rows show the change
     * only when they are bound again.
     */
    internal fun disableSharing() {
        for (collectionVh in wishCollections) {
            collectionVh.wishCollection.wishesCount = 0
        }
    }

    /**
     * Every collection whose id matches, ignoring case, gets wishesCount 0. As in disableSharing,
     * no notify is sent.
     */
    internal fun onLastWishRemovedFromWishCollection(wishCollectionId: String) {
        for (collectionVh in wishCollections) {
            if (collectionVh.wishCollection.id.equals(wishCollectionId, true)) {
                collectionVh.wishCollection.wishesCount = 0
            }
        }
    }

    override val layoutManagerType: Int get() {
        return 1
    }

    companion object {
        /**
         * The view type for collection rows, shared by onCreateViewHolder, getItemViewType and
         * bindViewHolder.
         */
        const val COLLECTION_VIEW_TYPE = 4
    }
}
