/*
 * Shows the selected filters as a row of pills, one per entry passed to update. Each entry becomes
 * a SelectedFilterListItemViewHolder.Item from its toString text. It is bound together with the
 * shared SortFilterDelegate, which receives the requests to remove a filter.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.publishers.SortFilterDelegate
import com.cyrorio.liketoknowit.utilities.Updatable
import org.koin.core.component.KoinComponent

open class SelectedFilterAdapter(
    private val sortFilterDelegate: SortFilterDelegate): RecyclerView.Adapter<RecyclerView.ViewHolder>(), Updatable<List<Any>>, KoinComponent {

    private val filterData = arrayListOf<Any>()

    companion object {
        const val CREATE_NEW_VIEW_TYPE = 505
    }

    /**
     * Copies the entries into its own list, so later changes to the caller's list stay hidden
     * until the next update. Then it redraws every row.
     */
    override fun update(data: List<Any>) {
        filterData.clear()
        filterData.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return filterData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            CREATE_NEW_VIEW_TYPE -> SelectedFilterListItemViewHolder.Creator().create(LayoutInflater.from(parent.context), parent)
            else -> throw IllegalArgumentException("Can't make ViewHolderCreator of type $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        @Suppress("CascadeIf")
        if(getItemViewType(position) == CREATE_NEW_VIEW_TYPE) {
            filterData[position].let { rawItem ->
                val filterHeaderHolder = holder as SelectedFilterListItemViewHolder
                // Example: an entry whose toString equals the photos string becomes an Item whose
                // name is that same text.
                filterHeaderHolder.bind(sortFilterDelegate, SelectedFilterListItemViewHolder.Item( rawItem.toString()))
            }
        }
    }

    /**
     * Every position reports CREATE_NEW_VIEW_TYPE. So the throw in onCreateViewHolder and the
     * check in onBindViewHolder matter only if a subclass overrides this.
     */
    override fun getItemViewType(position: Int): Int {
        return CREATE_NEW_VIEW_TYPE
    }
}
