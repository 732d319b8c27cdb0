/*
 * Keeps its own mutable product list and a selection keyed by position. update copies what it is
 * given. bind draws each row from the current single-row and editing flags. In edit mode a tap
 * toggles that position and asks the header to refresh. The flag setters only store state, so the
 * caller must trigger a redraw.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.productdrawer

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.databinding.PubDualListItemProductDrawerSingleProductLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productdrawer.delegates.ChangeHeaderDelegate
import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct

/**
 * The products picked so far, in the drawer under the product lists: one row of images while the
 * drawer is low ([setSingleRowMode]), the full list when it is pulled up. In edit mode tapping a
 * product selects it for removal, and [changeHeaderDelegate] updates the remove action.
 */
class ProductDrawerAdapter(
    private val context: Context,
    private val changeHeaderDelegate: ChangeHeaderDelegate
) : RecyclerView.Adapter<ProductDrawerAdapter.ProductViewHolder>() {

    private val products = mutableListOf<IPublisherProduct>()
    /**
     * Keyed by adapter position, so it must be cleared whenever positions change, which update and
     * setEditing both do.
     */
    private val selected = SparseBooleanArray()
    private var editing = false
    private var singleRowMode = true

    /**
     * Returns the backing list itself, so it reflects later updates.
     */
    fun getProducts(): List<IPublisherProduct> = products

    fun isEditing(): Boolean = editing

    /** Entering or leaving edit mode clears the selection. */
    fun setEditing(isEditing: Boolean) {
        editing = isEditing
        selected.clear()
    }

    fun setSingleRowMode(isSingleRow: Boolean) {
        singleRowMode = isSingleRow
    }

    /** The selected products, by position. */
    fun isSelected(): SparseBooleanArray = selected

    /** Shows [list] (or the products already shown when null), replacing them when [clearData] is true. */
    fun update(list: List<IPublisherProduct>?, clearData: Boolean) {
        // The copy is taken before clearing, so passing getProducts() as list does not empty it.
        // With A, B shown, update(null, false) clears and re-adds A, B, and update([C], false)
        // gives A, B, C.
        val newProducts = list?.toList() ?: products.toList()
        if (clearData || list == null) products.clear()
        products.addAll(newProducts)
        // Any selection is dropped because positions may no longer point at the same products.
        selected.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder =
        ProductViewHolder(PubDualListItemProductDrawerSingleProductLayoutBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.bind(products[position], position)
    }

    inner class ProductViewHolder(
        private val binding: PubDualListItemProductDrawerSingleProductLayoutBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(product: IPublisherProduct, position: Int) {
            binding.productImage.load(context, product.imageUrl, product.theProductId, false)
            // Description and price show only when the drawer is pulled up; their text is set even
            // while they are hidden.
            val details = if (singleRowMode) View.GONE else View.VISIBLE
            binding.description.visibility = details
            binding.price.visibility = details
            binding.description.text = product.description
            binding.price.text = product.getProductPrice(context)
            binding.editSelect.visibility = if (editing) View.VISIBLE else View.GONE
            binding.editSelect.setImageResource(
                if (selected.get(position)) R.drawable.ic_check_circle_black_and_white_vector
                else R.drawable.pub_ic_circle_white_with_shadow
            )
            binding.root.setOnClickListener {
                if (!editing) return@setOnClickListener
                // The position is read at click time, not captured in bind, because rows may have
                // moved since.
                val pos = bindingAdapterPosition
                // NO_POSITION means the row is no longer bound, so the tap is ignored.
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                selected.put(pos, !selected.get(pos))
                notifyItemChanged(pos)
                // Called after every toggle, so the header can read isSelected() again.
                changeHeaderDelegate.setRemoveTextColor()
            }
        }
    }
}
