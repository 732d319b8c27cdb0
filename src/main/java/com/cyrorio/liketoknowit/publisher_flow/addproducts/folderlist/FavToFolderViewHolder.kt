/*
 * Shows one folder row in the save-to-folder list. bind writes the folder name and sets the check
 * icon from whether the favorite is already in that folder. A tap marks the row checked, then runs
 * the item's callback. Creator builds holders from an inflater, and the private constructor keeps
 * the binding typed so the binding getter's cast holds.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewbinding.ViewBinding

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.PubListItemFavToFolderListLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.api.response.Folder

class FavToFolderViewHolder private constructor(private val viewBinding: ViewBinding) : AbstractViewHolder<FavToFolderViewHolder.Item>(viewBinding.root) {
    /**
     * The cast succeeds because every public way of building the holder passes a
     * PubListItemFavToFolderListLayoutBinding.
     */
    val binding: PubListItemFavToFolderListLayoutBinding
        get() { return viewBinding as PubListItemFavToFolderListLayoutBinding }

    constructor(inflater: LayoutInflater, parent: ViewGroup) :
        this(PubListItemFavToFolderListLayoutBinding.inflate(inflater, parent, false))

    override fun bind(item: Item?, context: Context) {
        // A null item leaves the name, icon and click listener as an earlier bind left them.
        if (item != null) {
            item.let {
                binding.name.text = it.folder.name
                setSelected(binding.editSelect, it.isAlreadyInFolder)
                binding.layout_2.setOnClickListener {
                    // The icon flips to checked at once and is only reset from isAlreadyInFolder
                    // on the next bind.
                    setSelected(binding.editSelect, true)
                    item.runWhenClicked()
                }
            }
        }
    }

    private fun setSelected(view: ImageView, isSelected: Boolean) {
        view.setImageResource(
            if(isSelected) R.drawable.ic_check_circle_black_and_white_vector
            else R.drawable.pub_ic_circle_white_with_shadow
        )
    }

    class Item(
        val folder: Folder,
        val isAlreadyInFolder: Boolean,
        val runWhenClicked: Function0<Unit>
    )

    class Creator : ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): FavToFolderViewHolder {
            return FavToFolderViewHolder(inflater, parent)
        }
    }
}
