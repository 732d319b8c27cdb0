/*
 * Drives a RecyclerView whose row 0 is the post editor and whose later rows show the products, so
 * a product's row is its index plus one throughout. The adapter owns the product list, and every
 * remove, restore and move writes a copy of it back to DraftDataViewModel so the draft matches
 * what is shown. The post holder is remembered when it is created, so showVideo and refreshData
 * reach it directly. editable controls dragging and reordering, and the video item's lambda reads
 * it again at each call. Touching a product's handle starts a drag through RequestDragDelegate.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.databinding.PubDualListItemProductDrawerSingleProductLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser.MediaChooserFragment.Companion.EMPTY_URI
import com.cyrorio.liketoknowit.publisher_flow.createpost.productsview.createpostview.CreatePostView
import com.cyrorio.liketoknowit.publisher_flow.createpost.productsview.createpostview.CreatePostViewViewHolder
import com.cyrorio.liketoknowit.publisher_flow.createpost.productsview.createpostview.delegates.FetchDraftLtksDelegate
import com.cyrorio.liketoknowit.publisher_flow.createpost.productsview.delegates.ProductsViewDelegate
import com.cyrorio.liketoknowit.publisher_flow.createpost.profilechange.delegates.RequestDragDelegate
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct
import com.cyrorio.liketoknowit.publisher_flow.profiles.delegates.DoneDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The create-post list: the post itself (media, caption, profile) in the first row, then its
 * products, which can be reordered by dragging and removed by swiping.
 */
class CreatePostAdapter(
    private val lifeCycleDelegate: LifeCycleDelegate,
    private val fetchDraftLtksDelegate: FetchDraftLtksDelegate,
    private val requestDragDelegate: RequestDragDelegate,
    private val doneDelegate: DoneDelegate,
    private val dialogDismissedDelegate: DialogDismissedDelegate,
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ProductsViewDelegate, KoinComponent {

    /**
     * Injected through Koin, so a DraftDataViewModel definition must be available in the Koin
     * graph when the adapter first uses it.
     */
    private val draftDataViewModel: DraftDataViewModel by inject()

    /**
     * Exposed read-only as products; only update, removeItem, restoreItem and moveItem change it.
     */
    private val _products = mutableListOf<IPublisherProduct>()
    val products: List<IPublisherProduct>
        get() = _products

    /** Products can be reordered and removed only while the post is editable. */
    var editable: Boolean = true

    /**
     * Set in onCreateViewHolder when the post row is created and null until then.
     */
    var createPostViewHolder: CreatePostViewViewHolder? = null
        private set

    val createPostView: CreatePostView?
        get() = createPostViewHolder?.createPostView

    /**
     * Stored so that a later bind of the post row still shows the video when showVideo ran before
     * the holder existed.
     */
    private var videoUri: Uri = EMPTY_URI
    /**
     * Only the latest removal can be restored; a second removal replaces it.
     */
    private var lastRemoved: Pair<Int, IPublisherProduct>? = null

    /** Shows the post's products. */
    fun update(list: List<IPublisherProduct>) {
        // Replaces the whole list and redraws every row, the post row included.
        _products.clear()
        _products.addAll(list)
        notifyDataSetChanged()
    }

    /** Shows the post's trimmed video, or none for [EMPTY_URI]. */
    fun showVideo(uri: Uri) {
        videoUri = uri
        // Without a holder yet, the uri is only stored and onBindViewHolder binds it later;
        // EMPTY_URI binds nothing.
        createPostViewHolder?.let { holder ->
            if (uri != EMPTY_URI) holder.bindVideo(CreatePostViewViewHolder.Item(uri) { editable })
        }
    }

    /** Redraws the post row from the draft. */
    fun refreshData(onClearViews: () -> Unit) {
        createPostView?.showData(onClearViews)
    }

    /** Removes the product at [index] (of the products) from the post; [restoreItem] puts it back. */
    fun removeItem(index: Int) {
        // An out-of-range index is ignored.
        if (index !in _products.indices) return
        val removed = _products.removeAt(index)
        lastRemoved = Pair(index, removed)
        draftDataViewModel.products = _products.toList()
        // The row is the index plus one because of the post row: removing product 0 removes row 1.
        notifyItemRemoved(index + 1)
    }

    /** Puts back the product removed last; [position] is its row. */
    fun restoreItem(position: Int) {
        val (index, product) = lastRemoved ?: return
        lastRemoved = null
        // Clamped because the list may have shrunk since the removal: index 5 with three products
        // left inserts at 3, the end.
        val at = index.coerceIn(0, _products.size)
        _products.add(at, product)
        draftDataViewModel.products = _products.toList()
        notifyItemInserted(at + 1)
    }

    /** Moves the product of row [from] to row [to]; the post row stays first. */
    fun moveItem(from: Int, to: Int): Boolean {
        // Rows become product indices; row 0, the post, gives -1 and is rejected, as is any move
        // while the post is not editable.
        val fromIndex = from - 1
        val toIndex = to - 1
        if (!editable || fromIndex !in _products.indices || toIndex !in _products.indices) return false
        // Removing and then inserting shifts the products in between: moving index 0 to 2 in a, b,
        // c gives b, c, a.
        _products.add(toIndex, _products.removeAt(fromIndex))
        draftDataViewModel.products = _products.toList()
        notifyItemMoved(from, to)
        return true
    }

    override fun products(): List<IPublisherProduct> = products

    /** Marks every product of the post as the exact item shown. */
    override fun selectAll() {
        _products.forEach { draftDataViewModel.setSelected(it, true) }
        // Starts at row 1 so the post row is not rebound.
        notifyItemRangeChanged(1, _products.size)
    }

    /**
     * One more than the product count for the post row, so an empty product list still shows the
     * post.
     */
    override fun getItemCount(): Int = _products.size + 1

    override fun getItemViewType(position: Int): Int = if (position == 0) POST_TYPE else PRODUCT_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == POST_TYPE) {
            // Creating the post holder records it and gives it its delegates, with this adapter as
            // its ProductsViewDelegate.
            CreatePostViewViewHolder.Creator().create(inflater, parent).also { holder ->
                createPostViewHolder = holder
                holder.createPostView.setDelegates(
                    lifeCycleDelegate,
                    fetchDraftLtksDelegate,
                    this,
                    doneDelegate,
                    dialogDismissedDelegate
                )
            }
        } else {
            ProductViewHolder(PubDualListItemProductDrawerSingleProductLayoutBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CreatePostViewViewHolder -> {
                // Editability is set on every bind, so a change to editable reaches the post view
                // once the row is rebound.
                holder.createPostView.isEditable = editable
                if (videoUri != EMPTY_URI) holder.bindVideo(CreatePostViewViewHolder.Item(videoUri) { editable })
            }
            is ProductViewHolder -> holder.bind(_products[position - 1])
        }
    }

    private inner class ProductViewHolder(
        private val binding: PubDualListItemProductDrawerSingleProductLayoutBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        @SuppressLint("ClickableViewAccessibility")
        fun bind(product: IPublisherProduct) {
            binding.description.text = product.description
            binding.price.text = product.getProductPrice(context)
            binding.productImage.load(context, product.imageUrl, product.theProductId, false)
            // The drag handle is hidden while the post is not editable.
            binding.editSelect.visibility = if (editable) View.VISIBLE else View.GONE
            // Returning false leaves the touch unconsumed; only an ACTION_DOWN while editable
            // starts a drag of this row.
            binding.editSelect.setOnTouchListener { _, event ->
                if (editable && event.actionMasked == MotionEvent.ACTION_DOWN) {
                    requestDragDelegate.requestDrag(this)
                }
                false
            }
        }
    }

    companion object {
        private const val POST_TYPE = 0
        private const val PRODUCT_TYPE = 1
    }
}
