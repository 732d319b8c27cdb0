/*
 * A list row built in code: a full-width TextView in the weak text colour showing the search
 * no-results string. Its Creator makes a new one per request, and bind ignores the item because
 * the text is fixed at construction.
 */
package com.cyrorio.liketoknowit.widgets

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.graphics.toArgb
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.galnerel.runway.foundations.TextColors

/** The row of a list whose search found nothing. */
class NoResultsViewHolder private constructor(itemView: TextView) : AbstractViewHolder<Any?>(itemView) {

    constructor(inflater: LayoutInflater, parent: ViewGroup) : this(
        TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            // Centres the text inside the full-width row.
            gravity = Gravity.CENTER
            setTextColor(TextColors.weak.toArgb())
            setText(R.string.search_no_results_found)
        }
    )

    override fun bind(item: Any?, context: Context) = Unit

    class Creator : ViewHolderCreator<Any?> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): NoResultsViewHolder =
            NoResultsViewHolder(inflater, parent)
    }
}
