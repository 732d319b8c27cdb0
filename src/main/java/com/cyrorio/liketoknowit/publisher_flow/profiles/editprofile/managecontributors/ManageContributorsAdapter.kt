/*
 * Keeps its own list of contributor items and binds each one to a ManageContributorsViewHolder.
 * Callers fill the list with update and read the switches back with getContributors.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile.managecontributors

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.databinding.PubListItemManageContributorsSelectLayoutBinding

/**
 * The users of the creator's account, each with the switch that makes them a contributor.
 */
class ManageContributorsAdapter(private val context: Context) :
    RecyclerView.Adapter<ManageContributorsViewHolder>() {

    /**
     * Holders write each toggle into the item they were bound to, and those items are the objects
     * in this list, so it holds the current switch states.
     */
    private val items = mutableListOf<ManageContributorsViewHolder.Item>()

    /** Shows [list], replacing what is shown when [clearData] is true, else appending it. */
    fun update(list: List<ManageContributorsViewHolder.Item>, clearData: Boolean) {
        // Without clearData, the users already listed stay, and duplicates are not filtered out.
        if (clearData) items.clear()
        items.addAll(list)
        // Redraws every row, since the change may affect any position.
        notifyDataSetChanged()
    }

    /** Every user listed, with their switch as set now. */
    fun getContributors(): List<ManageContributorsViewHolder.Item> = items.toList()

    override fun getItemCount(): Int = items.size

    /**
     * Inflates with the context given to the adapter, not the parent's context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ManageContributorsViewHolder =
        ManageContributorsViewHolder(
            PubListItemManageContributorsSelectLayoutBinding.inflate(LayoutInflater.from(context), parent, false)
        )

    override fun onBindViewHolder(holder: ManageContributorsViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
