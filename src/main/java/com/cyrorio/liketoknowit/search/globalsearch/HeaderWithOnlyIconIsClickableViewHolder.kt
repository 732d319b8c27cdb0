/*
 * Renders a global-search header row whose only tappable part is a single icon next to a
 * plain-text title. Creator builds the holder, because its constructor is private, and bind copies
 * the Item onto the inflated views.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.ListItemGlobalSearchHeaderWithIconBinding

class HeaderWithOnlyIconIsClickableViewHolder private constructor(
    inflater: LayoutInflater,
    parent: ViewGroup,
    private val binding: ListItemGlobalSearchHeaderWithIconBinding = ListItemGlobalSearchHeaderWithIconBinding.inflate(inflater, parent, false)
) : AbstractViewHolder<HeaderWithOnlyIconIsClickableViewHolder.Item>(binding.root) {

    override fun bind(item: Item?, context: Context) {

        binding.title.text = item?.title ?: ""

        // INVISIBLE rather than GONE keeps the icon's space in the layout. Item defaults hideIcon
        // to false, so the icon shows unless asked otherwise, and a null icon leaves the current
        // image unchanged.
        if (item?.hideIcon == true) {
            binding.icon.visibility = View.INVISIBLE
        } else {
            binding.icon.visibility = View.VISIBLE
            item?.icon?.let { binding.icon.setImageResource(it) }
        }
        // The callback receives the tapped ImageView itself rather than an id. The listener is set
        // even while the icon is invisible, and with a null item a tap does nothing.
        binding.icon.setOnClickListener { item?.onClick?.invoke(binding.icon)}
    }

    class Item(
        val title: String,
        val hideIcon: Boolean = false,
        val icon: Int? = null,
        val onClick: ((icon: ImageView) -> Unit) = {}
    )

    class Creator : ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): HeaderWithOnlyIconIsClickableViewHolder {
            return HeaderWithOnlyIconIsClickableViewHolder(inflater, parent)
        }
    }
}
