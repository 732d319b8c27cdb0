/*
 * An implementation builds the holder for one view type from the given inflater and parent, typed
 * to elements E.
 */
package com.cyrorio.liketoknowit.app

import android.view.LayoutInflater
import android.view.ViewGroup

/** Creates the view holder of one view type of an [AbstractRecyclerViewAdapter]. */
interface ViewHolderCreator<E> {
    fun create(inflater: LayoutInflater, parent: ViewGroup): AbstractViewHolder<E>
}
