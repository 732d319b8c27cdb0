/*
 * Bundles the list-picker state for adding one Wish to a wish list. It holds an AddToListViewModel
 * with the fetched lists, an item view model, and a create-list view model that is handed that
 * same item view model, plus a Compose loader flag. The index-based calls read state.data and act
 * through itemState.
 */
package com.cyrorio.liketoknowit.compose.addToWishList.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.favoritestab.addtolist.AddToListItemViewHolder
import com.cyrorio.liketoknowit.favoritestab.addtolist.AddToListItemViewModel
import com.cyrorio.liketoknowit.favoritestab.addtolist.AddToListViewModel
import com.cyrorio.liketoknowit.favoritestab.addtolist.CreateNewListItemViewModel
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish

class AddToWishListVM(
    var wish: Wish,
    owner: LifecycleOwner,
    bottomSheetDelegate: BottomSheetDelegate,
) {

    /**
     * Compose-observable flag; in this class only fetchData's callback writes it, and only ever to
     * false.
     */
    val showLoader: MutableState<Boolean> = mutableStateOf(false)

    val state = AddToListViewModel(wish, owner)
    val itemState = AddToListItemViewModel(AddToListItemViewHolder.Item(), bottomSheetDelegate)
    /**
     * Receives itemState itself, so creating a list and selecting a list work through the same
     * instance.
     */
    val createState = CreateNewListItemViewModel(wish, bottomSheetDelegate, itemState)
    fun fetchData(clearData: Boolean){
        state.fetchData(clearData){
            showLoader.value = false
        }
    }
    /**
     * An index outside state.data, e.g. -1 or data.size, yields false rather than throwing.
     */
    fun isAlreadyInList(index: Int): Boolean{
        state.data.getOrNull(index)?.let { item ->
            return state.isAlreadyContaining(item)
        }
        return false
    }
    /**
     * Does nothing for an out-of-range index or a list that already contains the wish. Otherwise
     * it replaces itemState.item with an Item pairing that list and the current wish before
     * selectList runs.
     */
    fun selectList(index: Int){
        state.data.getOrNull(index)?.let { item ->
            if (!state.isAlreadyContaining(item)){
                itemState.item = AddToListItemViewHolder.Item(item, wish)
                itemState.selectList()
            }
        }
    }
}
