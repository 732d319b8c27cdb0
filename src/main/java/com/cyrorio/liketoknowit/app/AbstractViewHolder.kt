/*
 * Base view holder that binds items of type E and forwards taps on the row to an
 * OnViewHolderClickListener. Every constructor ends in the View one, so the holder always
 * registers itself as the row's click listener. onClick passes the holder's adapterPosition on to
 * the listener. AbstractRecyclerViewAdapter implements that listener and drops NO_POSITION before
 * calling its own item listener.
 */
package com.cyrorio.liketoknowit.app

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cyrorio.liketoknowit.account.User
import timber.log.Timber

abstract class AbstractViewHolder<E>: RecyclerView.ViewHolder, View.OnClickListener {

    private var mOnViewHolderClickListener: OnViewHolderClickListener? = null
    private var binding: ViewBinding? = null

    constructor(itemView: View): super(itemView) {
        itemView.setOnClickListener(this)
    }

    /**
     * The binding's root becomes the itemView, so the click wiring above applies to it too.
     */
    constructor(binding: ViewBinding): this(binding.root) {
        this.binding = binding
    }

    /**
     * attachToRoot is false because RecyclerView adds the row to its parent itself.
     */
    constructor(inflater: LayoutInflater, parent: ViewGroup?, itemViewLayout: Int): this(inflater.inflate(itemViewLayout, parent, false)) {}

    /** Shows [item] (null for a row without data). */
    abstract fun bind(item: E?, context: Context)

    val context: Context
        get() = itemView.context

    val resources: Resources
        get() = context.resources

    fun getCurrentUser(): User? {
        return User.getCurrentUser()
    }

    @JvmName("setOnViewHolderClickListener")
    fun viewHolderSetOnClickListener(onViewHolderClickListener: OnViewHolderClickListener) {
        mOnViewHolderClickListener = onViewHolderClickListener
    }

    override fun onClick(view: View) {
        // Without a listener the tap is only logged; adapterPosition may be NO_POSITION for a row
        // that is being removed.
        if (mOnViewHolderClickListener != null) mOnViewHolderClickListener!!.onViewHolderClick(view, adapterPosition)
        else Timber.d("Unable to call onViewHolderClick because listener not initialized.")
    }

    /**
     * Called from AbstractRecyclerViewAdapter.onViewRecycled when the row is recycled.
     */
    open fun onViewRecycled() {}
}
