/*
 * Draws one selected filter as a Compose pill and asks the user to confirm before removing it. The
 * constructor is private, so Creator is the only way to build a holder; it inflates the binding
 * without attaching it to the parent. bind swaps the photos and videos labels for their "only"
 * wording on screen. The dialog still gets the untouched item name, so the SortFilterDelegate
 * receives the original filter text.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.remember
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.SelectedFilterPill
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.SelectedFilterViewHolderBinding
import com.cyrorio.liketoknowit.publisher_flow.createpost.HighlightButton
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publishers.SortFilterDelegate
import org.koin.core.component.KoinComponent

class SelectedFilterListItemViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup, private val binding: SelectedFilterViewHolderBinding = SelectedFilterViewHolderBinding.inflate(inflater, parent, false)) : AbstractViewHolder<SelectedFilterListItemViewHolder.Item>(binding.root), KoinComponent {

    override fun bind(item: Item?, context: Context) {}
    fun bind(sortFilterDelegate: SortFilterDelegate, item: Item?){

        var pillText = item?.name
        // Example: a name equal to the photos string shows as photos_only. Any other name shows as
        // it is, and a null name shows an empty pill.
        if (pillText == resources.getString(R.string.photos)) {
            pillText = resources.getString(R.string.photos_only)
        } else if (pillText == resources.getString(R.string.videos)) {
            pillText = resources.getString(R.string.videos_only)
        }
        // remember is keyed on the holder, delegate and item. It keeps the same click lambda
        // across recompositions and builds a new one when any of those changes.
        binding.titlePill.setContent {
            SelectedFilterPill(text = pillText ?: "",
                isSelected = true,
                onClick = remember(this, sortFilterDelegate, item) { { showTermsDialog(sortFilterDelegate, item?.name) } })
        }
    }

    /**
     * The left Remove button passes the name to filterRemoveEvent and skips it when the name is
     * null. The right Cancel button does nothing.
     */
    private fun showTermsDialog(sortFilterDelegate: SortFilterDelegate, name: String?) {
        YesNoMaybeDialog(
            context,
            { name?.let { sortFilterDelegate.filterRemoveEvent(it) } },
            {},
            message=context.getString(R.string.are_you_sure_you_want_to_remove_this_filter),
            leftButtonText=context.getString(R.string.remove),
            rightButtonText=context.getString(R.string.cancel),
            highlightButton=HighlightButton.LEFT)
    }

    class Item(
        var name: String?
    )

    class Creator: ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): SelectedFilterListItemViewHolder = SelectedFilterListItemViewHolder(inflater, parent)
    }
}
