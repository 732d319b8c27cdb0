/*
 * Builds its row in code: a title that takes the remaining width, followed by a pill TextView.
 * bind rewrites everything the pill carries: visibility, text, colours and click listener. A
 * recycled header therefore never keeps a previous item's pill. A click hands the pill's own title
 * back to the item's callback.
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

/** Section header of the global search list: a title and an optional pill button on its right. */
class HeaderWithPillViewHolder private constructor(
    private val row: LinearLayout,
    private val title: TextView,
    private val pill: TextView
) : AbstractViewHolder<HeaderWithPillViewHolder.Item>(row) {

    override fun bind(item: Item?, context: Context) {
        title.text = item?.title ?: ""
        val pillTitle = item?.pillTitle
        // A null item or a null or empty pillTitle hides the pill, and GONE frees its space for
        // the title.
        if (pillTitle.isNullOrEmpty()) {
            pill.visibility = View.GONE
            // Clearing the listener keeps a hidden recycled pill from calling a previous item's
            // callback.
            pill.setOnClickListener(null)
        } else {
            pill.visibility = View.VISIBLE
            pill.text = pillTitle
            // item is non-null here, because pillTitle can only be non-empty when item exists. A
            // gray pill is light gray with black text; otherwise it is black with white text.
            pill.setBackgroundColor(if (item.pillIsGray) Color.LTGRAY else Color.BLACK)
            pill.setTextColor(if (item.pillIsGray) Color.BLACK else Color.WHITE)
            // pillTitle is captured at bind time, so the callback gets the text shown on the pill.
            pill.setOnClickListener { item.onPillClicked(pillTitle) }
        }
    }

    class Item(
        val title: String,
        val pillTitle: String? = null,
        val pillIsGray: Boolean = false,
        val onPillClicked: (String) -> Unit = {}
    )

    class Creator : ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): HeaderWithPillViewHolder {
            val context = parent.context
            val row = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            val title = TextView(context)
            // A width of 0 with weight 1 makes the title fill whatever the pill leaves, which
            // pushes the pill to the right edge.
            row.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            val pill = TextView(context)
            row.addView(pill, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            return HeaderWithPillViewHolder(row, title, pill)
        }
    }
}
