/*
 * A view holder whose whole view is one centred TextView, built in code and as wide as its parent.
 * bind shows the item's query and hides the text when there is none. It uses INVISIBLE rather than
 * GONE, so the row keeps its height.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator

/** Empty-state row of the creator results; shows the query that found nothing, if given. */
class EmptyViewHolder private constructor(
    private val text: TextView
) : AbstractViewHolder<EmptyViewHolder.Item>(text) {

    override fun bind(item: Item?, context: Context) {
        val query = item?.query
        text.text = query.orEmpty()
        // A null item or an empty query gives blank, hidden text, so a recycled row never shows a
        // previous query.
        text.visibility = if (query.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
    }

    class Item(val query: String? = null)

    class Creator : ViewHolderCreator<Item> {
        /**
         * The inflater goes unused, since no layout is inflated.
         */
        override fun create(inflater: LayoutInflater, parent: ViewGroup): EmptyViewHolder {
            val text = TextView(parent.context).apply {
                gravity = Gravity.CENTER
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return EmptyViewHolder(text)
        }
    }
}
