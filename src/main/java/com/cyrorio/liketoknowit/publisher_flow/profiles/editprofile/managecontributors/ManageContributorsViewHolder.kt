/*
 * Binds an account user's Item to a row and keeps the row's switch and the Item's isSelected in
 * step, reporting each toggle through onChange.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile.managecontributors

import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.account.auth0.network.response.AccountUser
import com.cyrorio.liketoknowit.databinding.PubListItemManageContributorsSelectLayoutBinding

/**
 * A user of the creator's account with a switch that makes them a contributor of the profile.
 */
class ManageContributorsViewHolder(
    private val binding: PubListItemManageContributorsSelectLayoutBinding
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * [isSelected] is the switch as set now, [wasSelected] as it was when the editor opened;
     * [onChange] is told of every toggle.
     */
    class Item(
        val user: AccountUser,
        var isSelected: Boolean,
        val wasSelected: Boolean,
        val onChange: (Item) -> Unit
    )

    fun bind(item: Item) {
        /**
         * Falls back from the name to the email, then to empty text.
         */
        binding.name.text = item.user.name ?: item.user.email ?: ""
        /**
         * The old listener is removed first: a recycled row still holds the previous item's
         * listener, and setting isChecked would otherwise write that item's state and call its
         * onChange.
         */
        binding.selected.setOnCheckedChangeListener(null)
        binding.selected.isChecked = item.isSelected
        binding.selected.setOnCheckedChangeListener { _, isChecked ->
            item.isSelected = isChecked
            item.onChange(item)
        }
    }
}
