/*
 * Renders a configurable list row with a title, an optional icon, a remove button and a chevron,
 * each shown or hidden from Item flags. bind sets the title, gravity, visibilities and listeners
 * on every call, so a recycled view does not keep an earlier row's state. The one exception is the
 * icon image, which changes only when an icon is given. Both click handlers pass back the bound
 * Item.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.PubListItemFoldersFavoritesHeaderConfigurableLayoutBinding

class IconTextChevronConfigurableViewHolder private constructor(private val viewBinding: ViewBinding) :
    AbstractViewHolder<IconTextChevronConfigurableViewHolder.Item>(viewBinding.root) {
    val binding get() = viewBinding as PubListItemFoldersFavoritesHeaderConfigurableLayoutBinding

    constructor(inflater: LayoutInflater, parent: ViewGroup) :
            this(PubListItemFoldersFavoritesHeaderConfigurableLayoutBinding.inflate(inflater, parent, false))

    override fun bind(item: Item?, context: Context) {
        if (item == null) return
        binding.titleField.text = item.title ?: ""
        // iconVisibility is applied as an Android View visibility constant, such as View.GONE.
        binding.iconView.visibility = item.iconVisibility
        // A null icon leaves whatever image the recycled view last showed.
        if (item.icon != null) binding.iconView.setImageResource(item.icon)
        if(item.isRemoveItemVisible){
            binding.removeItem.visibility = View.VISIBLE
        }
        else{
            binding.removeItem.visibility = View.GONE
        }
        if (item.center) {
            binding.titleField.gravity = Gravity.CENTER_HORIZONTAL
        } else {
            binding.titleField.gravity = Gravity.START
        }

        if (item.isChevronVisible) {
            binding.chevronView.visibility = View.VISIBLE
        } else {
            binding.chevronView.visibility = View.GONE
        }

        // The remove and row listeners both hand back the Item itself, so one shared callback can
        // tell rows apart.
        binding.removeItem.setOnClickListener {
            item.runOnRemoveItemClicked.invoke(item)
        }

        binding.root.setOnClickListener {
            item.runOnClicked.invoke(item)
        }
    }

    /**
     * Only icon, iconVisibility and title have no default; both callbacks default to doing
     * nothing.
     */
    class Item(
        // ImageView related information below
        val icon: Int?,
        val iconVisibility: Int,
        val isRemoveItemVisible: Boolean = false,
        val title: String?,
        val center: Boolean = false,
        val isChevronVisible: Boolean = false,
        val runOnRemoveItemClicked: (item:Item) -> Unit = {},
        val runOnClicked: (item:Item) -> Unit = {}
    )

    class Creator : ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): IconTextChevronConfigurableViewHolder =
            IconTextChevronConfigurableViewHolder(inflater, parent)
    }
}
