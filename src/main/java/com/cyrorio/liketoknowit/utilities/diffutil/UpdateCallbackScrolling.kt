/*
 * A DiffResult sends its batched operations here, and each one becomes the matching notify call on
 * the wrapped adapter. Moves and range changes, including their payloads, pass straight through.
 * Removals reported at NO_POSITION are skipped.
 */
package com.cyrorio.liketoknowit.utilities.diffutil

import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

/**
 * A common [ListUpdateCallback] implementation that dispatches update to the
 * [RecyclerView.Adapter].
 *
 */
class UpdateCallbackScrolling<VH : RecyclerView.ViewHolder>(internal val adapter: RecyclerView.Adapter<VH>) :
        ListUpdateCallback {

    // An insertion at the top refreshes the whole list
    override fun onInserted(pos: Int, count: Int) {
        if (pos == 0) {
            // For example, onInserted(0, 3) rebinds every visible row instead of animating three
            // inserted rows.
            adapter.notifyDataSetChanged()
        } else {
            adapter.notifyItemRangeInserted(pos, count)
        }
    }

    override fun onRemoved(pos: Int, count: Int) {
        // NO_POSITION is -1, and a removal there notifies nothing.
        if (pos != RecyclerView.NO_POSITION)
            adapter.notifyItemRangeRemoved(pos, count)
    }

    override fun onMoved(posFrom: Int, posTo: Int) {
        adapter.notifyItemMoved(posFrom, posTo)
    }

    override fun onChanged(pos: Int, count: Int, payload: Any?) {
        adapter.notifyItemRangeChanged(pos, count, payload)
    }
}
