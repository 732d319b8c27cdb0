/*
 * Builds in code a vertical, horizontally centred column that holds a text line and a pill-shaped
 * TextView under it. Creator makes the views once and hands both TextViews to the holder, so bind
 * only swaps text, visibility and the click listener on each reuse. The pill appears only when the
 * item has a non-empty pill title, and its tap runs the item's callback.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator

/** A line of text (e.g. the query that found nothing) with an optional pill button below it. */
class TextWithPillViewHolder private constructor(
    column: LinearLayout,
    private val text: TextView,
    private val pill: TextView
) : AbstractViewHolder<TextWithPillViewHolder.Item>(column) {

    override fun bind(item: Item?, context: Context) {
        text.text = item?.text ?: ""
        val pillTitle = item?.pillTitle
        // A null item or an empty title both hide the pill. For example pillTitle "" hides it just
        // as null does. GONE also frees its space, so the text stays alone and centred.
        if (pillTitle.isNullOrEmpty()) {
            pill.visibility = View.GONE
            // Clearing the listener keeps a hidden pill on a recycled row from running the
            // previous item's action.
            pill.setOnClickListener(null)
        } else {
            pill.visibility = View.VISIBLE
            pill.text = pillTitle
            // item cannot be null here, since the non-empty pillTitle was read from it.
            pill.setOnClickListener { item.onPillClicked() }
        }
    }

    class Item(
        val text: String,
        val pillTitle: String? = null,
        val onPillClicked: () -> Unit = {}
    )

    class Creator : ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): TextWithPillViewHolder {
            val context = parent.context
            val column = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            val text = TextView(context).apply { gravity = Gravity.CENTER }
            column.addView(text)
            val pill = TextView(context).apply {
                // Colours are set once at creation; bind never touches them, so every pill shares
                // this white-on-black look.
                setBackgroundColor(Color.BLACK)
                setTextColor(Color.WHITE)
            }
            column.addView(pill)
            return TextWithPillViewHolder(column, text, pill)
        }
    }
}
