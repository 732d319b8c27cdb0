/*
 * Drives a RecyclerView that lists publisher products, adding either a loading row after them or a
 * single no-results row when idle and empty. update() fills the product and favorite lists, stops
 * loading and redraws everything. Each bind pairs a product with a Favorite found by comparing id
 * forms, then hands the holder an Item whose callbacks read and toggle per-position selection
 * flags. Assigning mode clears those flags. Outside POSTING_LTK it also rebinds every row and
 * tells ModeChangeDelegate; in POSTING_LTK the mode is held at VIEW.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.selector

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyrorio.liketoknowit.app.AbstractListFragment
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.discover.LtksAdapter
import com.cyrorio.liketoknowit.discover.delegates.StopLoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.IDataRequest
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.IDataRequestAdapter
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.AddProductsFoldersFragment
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.delegates.ModeChangeDelegate
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProductList
import com.cyrorio.liketoknowit.publisher_flow.api.response.Favorite
import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct
import com.cyrorio.liketoknowit.utilities.UIUtilities.setFullSpan
import com.cyrorio.liketoknowit.widgets.NoResultsViewHolder
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

import common.extensions.KotlinExtensions.fullyStrippedLegacyId
import common.extensions.KotlinExtensions.strippedLegacyId
import common.extensions.KotlinExtensions.unstrippedLegacyId

import timber.log.Timber

class AddProductsSelectorAdapter(
    private val mContext: Context?,
    private val mModeChangeDelegate: ModeChangeDelegate,
    private val mLifeCycleDelegate: LifeCycleDelegate,
    private val mPresentationMode: AddProductsFoldersFragment.PresentationMode,
    private val mTrackingPage: String,
    stopLoadingDelegate: StopLoadingDelegate,
    private val mDataRequestDelegate: () -> IDataRequest<*, *>
) : LtksAdapter(null, null, mLifeCycleDelegate, mContext, null, stopLoadingDelegate), IDataRequestAdapter<ApiResponsePublisherProductList> {
    companion object {
        /**
         * View type ids that getItemViewType returns and onCreateViewHolder and bindViewHolder
         * switch on.
         */
        const val PUBLISHER_PRODUCT_VIEW_TYPE = 4
        const val NO_RESULTS_VIEW_TYPE = 3
    }

    /**
     * Selection flags keyed by adapter position; a position never put reads false. They are
     * toggled by the Item's runWhenSelected callback and wiped on every mode assignment and on a
     * clearing update.
     */
    private val mIsSelected = SparseBooleanArray()
    var mode = Mode.VIEW
        set(value) {
            // In POSTING_LTK any assignment forces VIEW and clears the flags, but neither notifies
            // the adapter nor calls newMode.
            if (mPresentationMode == AddProductsFoldersFragment.PresentationMode.POSTING_LTK) {
                field = Mode.VIEW
                mIsSelected.clear()
                return
            }

            field = value
            // Flags are cleared before notifyDataSetChanged so that rows rebound for the new mode
            // read no stale selection.
            mIsSelected.clear()
            notifyDataSetChanged()
            mModeChangeDelegate.newMode()
        }

    val isSelected: SparseBooleanArray
        get() = mIsSelected

    private val mProducts = mutableListOf<IPublisherProduct>()
    private val mFavorites = mutableListOf<Favorite>()
    val products: List<IPublisherProduct>
        get() = mProducts
    val favorites: List<Favorite>
        get() = mFavorites

    override fun searchTextChanged(query: String) {
        // Typing a query leaves EDIT through the setter, which also drops any selection.
        if (mode == Mode.EDIT) {
            mode = Mode.VIEW
        }
    }
    override fun getItemCount(): Int {
        // anyRecs is false only when nothing is loading and the product list is empty.
        val anyRecs = !(!isLoading && products.isEmpty())

        // One extra row is added either for the loading row or for the no-results row: 5 products
        // while loading gives 6, 5 idle gives 5, and 0 idle or 0 loading gives 1.
        val idx = if (!anyRecs || isLoading) 1 else 0
        Timber.d("recent: itemCount=${idx + products.size}")
        return idx + products.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        val creator = when (viewType) {
            LOADING_VIEW_TYPE -> {
                Timber.d("recent: createViewHolder LOADING_VIEW_TYPE")
                createLoadingViewHolderCreator()
            }
                NO_RESULTS_VIEW_TYPE -> {
                    Timber.d("recent: createViewHolder NO_RESULTS_VIEW_TYPE")
                    createNoResultsViewTypeCreator()
                }
                PUBLISHER_PRODUCT_VIEW_TYPE -> {
                    Timber.d("recent: createViewHolder PUBLISHER_PRODUCT_VIEW_TYPE")
                    createPublisherProductViewTypeCreator()
                }
                else -> {
                    // Only the three view types produced by getItemViewType are valid here.
                    throw IllegalArgumentException("Can't make ViewHolderCreator of type "+viewType)
                }
        }
        val inflater = LayoutInflater.from(mContext)
        return creator.create(inflater, parent)
    }

    override fun getItemViewType(position: Int): Int {
        // The loading row sits only at products.size, after the last product; when idle and empty,
        // every position maps to no-results.
        if (isLoading && position == getLoadingItemPosition()) {
            Timber.d("recent: getViewType($position) LOADING_VIEW_TYPE")
            return LOADING_VIEW_TYPE
        } else if (!isLoading && products.isEmpty()) {
            Timber.d("recent: getViewType($position) NO_RESULTS_VIEW_TYPE")
            return NO_RESULTS_VIEW_TYPE
        } else {
            Timber.d("recent: getViewType($position) PUBLISHER_PRODUCT_VIEW_TYPE")
            return PUBLISHER_PRODUCT_VIEW_TYPE
        }
    }

    override fun getLoadingItemPosition(): Int {
        return if (isLoading) {
            // Returning -1 when idle means no position can match the loading check.
            products.size
        } else {
            -1
        }
    }


    private fun createPublisherProductViewTypeCreator(): ViewHolderCreator<*> {
        return ProductViewHolder.Creator()
    }

    private fun createNoResultsViewTypeCreator(): ViewHolderCreator<*> {
        return NoResultsViewHolder.Creator()
    }



    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int, payloads: List<Any>) {
        bindViewHolder(holder, position, payloads)
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        // The no-payload overload goes down the same path with an empty list; bindViewHolder does
        // not read payloads.
        val payloads = mutableListOf<Any>()
        bindViewHolder(holder, position, payloads)
    }

    private fun bindViewHolder(holder: AbstractViewHolder<*>, position: Int, payloads: List<Any>) {
        when (getItemViewType(position)) {
            LOADING_VIEW_TYPE -> {
                Timber.d("recent: binding($position) LOADING_VIEW_TYPE")
                // Loading and no-results rows span the full width in multi-span layouts.
                holder.setFullSpan()
                holder.apply {
                    bindLoadingViewHolder(this)
                }
            }
            NO_RESULTS_VIEW_TYPE -> {
                Timber.d("recent: binding($position) NO_RESULTS_VIEW_TYPE")
                holder.setFullSpan()
            }

            PUBLISHER_PRODUCT_VIEW_TYPE -> {
                Timber.d("recent: binding($position) PUBLISHER_PRODUCT_VIEW_TYPE")
                (holder as ProductViewHolder).apply {
                    setDelegates(mLifeCycleDelegate)
                    bindPublisherProductViewHolder(this)
                }

            }
        }
    }

    /**
     * Returns the Favorite for a product by trying three id forms in turn, unstripped, stripped
     * and then fully stripped; each pass returns the first favorite whose id in that form matches
     * by eq.
     */
    private fun favoriteMatchingProduct(product: IPublisherProduct, loopPosition: Int): Favorite {
        val productId = product.theProductId
        // try progressively looser id forms, then fall back to the matching position

        run {
            val productId = productId.unstrippedLegacyId
            val match = mFavorites.firstOrNull { productId.eq(it.productId.unstrippedLegacyId) }
            if (match != null) {
                return match
            }
        }
        run {
            val productId = productId.strippedLegacyId
            val match = mFavorites.firstOrNull { productId.eq(it.productId.strippedLegacyId) }
            if (match != null) {
                return match
            }
        }
        run {
            val productId = productId.fullyStrippedLegacyId
            val match = mFavorites.firstOrNull { productId.eq(it.productId.fullyStrippedLegacyId) }
            if (match != null) {
                return match
            }
        }
        // The positional fallback applies only in EDIT_FOLDERS, when both lists are the same
        // length and the position is within range.
        if (mPresentationMode == AddProductsFoldersFragment.PresentationMode.EDIT_FOLDERS && loopPosition != -1 && mFavorites.size == products.size && loopPosition in 0 until mFavorites.size) {
            return mFavorites[loopPosition]
        }
        // With no match, the holder gets a default-constructed Favorite.
        return Favorite()
    }

    private fun bindPublisherProductViewHolder(holder: ProductViewHolder) {
        try {

            // A bindingAdapterPosition of NO_POSITION falls back to adapterPosition. If that is
            // also -1, products[-1] throws IndexOutOfBoundsException, which the catch below
            // swallows, leaving the row unbound.
            var position = holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }
            if (position == null) {
                position = holder.adapterPosition
            }

            val product = products[position]

            val favorite = favoriteMatchingProduct(product, position)

            // The callbacks take their own position argument, which shadows the bound one, so they
            // toggle or read whatever position the holder passes.
            val item = ProductViewHolder.Item(
                mode = mode,
                trackingPage = mTrackingPage,
                favorite = favorite,
                product = product,
                presentationMode = mPresentationMode,
                runWhenClicked = { },
                runWhenSelected = { position ->
                    mIsSelected.put(position, mIsSelected[position].not())
                },
                isSelected = { position ->
                    mIsSelected[position]
                }
            )

            // The holder is bound only when the adapter's context is non-null; otherwise the row
            // keeps its previous content.
            context.let {
                it?.run {
                    holder.bind(item, this)
                }
            }



        } catch (e: IndexOutOfBoundsException) {
            // stale adapter position; ignored
        } catch (e: IllegalStateException) {
            // ignored
        }
    }

    /**
     * With clearData the lists and selection are replaced; without it, products and favorites are
     * appended, so favorites from earlier pages remain matchable.
     */
    override fun update(list: ApiResponsePublisherProductList, clearData: Boolean) {
        Timber.d("recent: update list=${list.mProducts(IPublisherProduct::class.java).size}, clearData=$clearData")
        stopLoading()
        if (clearData) {
            mProducts.clear()
            mFavorites.clear()
            mIsSelected.clear()
        }

        val products = list.mProducts(IPublisherProduct::class.java).values

        mProducts.addAll(products)
        mFavorites.addAll(list.favorites.mFavorites)

        // A clearing update that brings no products asks the data request to remove its
        // recently-searched entry.
        if (clearData && products.isEmpty()) {
            mDataRequestDelegate().removeRecentlySearched()
        }
        stopLoading()

        (mLifeCycleDelegate.lifeCycleFragment as AbstractListFragment<*>).onRefreshingStateChanged(false)

        // A full refresh is needed because the item count and the type of the last row may both
        // have changed.
        notifyDataSetChanged()
    }

    override fun numberOfRecs(dataRequestId: Int): Int {
        // The count is the total number of products held, whatever dataRequestId is passed.
        return products.size
    }

    override fun showLoading() {
        startLoading()
    }

    override fun hideLoading() {
        stopLoading()
    }

    override val layoutManagerType: Int
        get() = 1


    /**
     * VIEW is the starting mode and the only one kept in POSTING_LTK; searchTextChanged moves EDIT
     * back to VIEW.
     */
    enum class Mode {
        VIEW,
        EDIT
    }

}
