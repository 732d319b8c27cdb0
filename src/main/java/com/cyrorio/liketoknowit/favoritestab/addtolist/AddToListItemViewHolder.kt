/*
 * Shows one saved list as a row in the add-to-list sheet. Each onBind builds a fresh
 * AddToListItemViewModel for the row's Item and shows the list's latest wish image and display
 * name. The click listener is set once in init and forwards taps to whichever view model the last
 * bind stored.
 */
package com.cyrorio.liketoknowit.favoritestab.addtolist

import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.databinding.AddToListListItemBinding
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection

class AddToListItemViewHolder(
    private val binding: AddToListListItemBinding,
    private val bottomSheetDelegate: BottomSheetDelegate
) :
    RecyclerView.ViewHolder(binding.root) {

    /**
     * Null until the first onBind and replaced on every bind, so a recycled holder always acts on
     * its current row.
     */
    private var viewModel: AddToListItemViewModel? = null

    init {
        binding.root.setOnClickListener { viewModel?.selectList() }
    }

    fun clear() {
        binding.productImage.clear()
    }

    fun onBind(item: Item) {
        val viewModel = AddToListItemViewModel(item, bottomSheetDelegate)
        this.viewModel = viewModel

        val mostRecentlyAddedWish = viewModel.item.list.latestWish
        // The image is set only when the latest wish, its product and its URL are all non-null;
        // otherwise setImageURI is skipped and the view keeps what it last showed unless clear()
        // reset it.
        mostRecentlyAddedWish?.product?.imageUrl?.let {
            binding.productImage.setImageURI(Uri.parse(it))
        }
        binding.displayName.text = viewModel.item.list.displayName
    }

    /**
     * Mutable row state: the view model replaces wish with the saved Wish on success, and the
     * no-argument selectList sets added to true when it finishes.
     */
    class Item(
        var list: WishCollection = WishCollection(),
        var wish: Wish = Wish(),
        var added: Boolean = false
    )

}
