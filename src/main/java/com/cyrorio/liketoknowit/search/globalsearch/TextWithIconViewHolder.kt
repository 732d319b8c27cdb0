/*
 * Shows one search term as a TextView built in code by Creator rather than inflated from XML, with
 * the platform search icon at its start. bind sets the term and routes taps back to the item's
 * callback with that same term.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator

/** A tappable search term row; a tap hands the term to the item's callback. */
class TextWithIconViewHolder private constructor(
    private val text: TextView
) : AbstractViewHolder<TextWithIconViewHolder.Item>(text) {

    override fun bind(item: Item?, context: Context) {
        // A null item shows an empty row, and the listener below then does nothing on tap.
        text.text = item?.text ?: ""
        // The listener is replaced on every bind, so a recycled row never calls the previous
        // item's callback.
        text.setOnClickListener { item?.let { it.onClick(it.text) } }
    }

    class Item(
        val text: String,
        val onClick: (String) -> Unit = {}
    )

    class Creator : ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): TextWithIconViewHolder {
            val text = TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The relative variant puts the icon on the start side, left in left-to-right
                // layouts and right in right-to-left ones.
                setCompoundDrawablesRelativeWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0)
            }
            return TextWithIconViewHolder(text)
        }
    }
}
