/*
 * Shows the create-new-list row: each onBind makes a CreateNewListItemViewModel for the given wish
 * and sheet delegate and routes taps on the createNewList view to it.
 */
package com.cyrorio.liketoknowit.favoritestab.addtolist

import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.databinding.CreateNewListListItemBinding
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish

class CreateNewListItemViewHolder(private val binding: CreateNewListListItemBinding, private val bottomSheetDelegate: BottomSheetDelegate) :
    RecyclerView.ViewHolder(binding.root) {

    fun onBind(wish: Wish) {
        val viewModel = CreateNewListItemViewModel(wish, bottomSheetDelegate)
        // setOnClickListener replaces the earlier listener, so a rebind switches taps to the new
        // view model instead of stacking them.
        binding.createNewList.setOnClickListener { viewModel.createNewList(binding.createNewList) }
    }

}
