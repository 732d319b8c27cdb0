/*
 * A list footer row built in code: a full-width, wrap-height FrameLayout holding a centred
 * indeterminate ProgressBar. The Creator makes a new one per request, and bind ignores its item
 * because the row never changes.
 */
package com.cyrorio.liketoknowit.widgets

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator

/** The row at the end of a list that shows a spinner while the next page loads. */
class LoadingViewHolder private constructor(itemView: FrameLayout) : AbstractViewHolder<Any?>(itemView) {

    constructor(inflater: LayoutInflater, parent: ViewGroup) : this(
        FrameLayout(parent.context).apply {
            // RecyclerView.LayoutParams give the row the list's full width and its own content
            // height.
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            addView(
                ProgressBar(parent.context).apply { isIndeterminate = true },
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER,
                ),
            )
        }
    )

    /**
     * Any item, null included, is accepted and ignored.
     */
    override fun bind(item: Any?, context: Context) = Unit

    class Creator : ViewHolderCreator<Any?> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): LoadingViewHolder =
            LoadingViewHolder(inflater, parent)
    }
}
