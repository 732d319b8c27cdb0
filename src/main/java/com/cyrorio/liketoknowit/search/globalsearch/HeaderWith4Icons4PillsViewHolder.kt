/*
 * Renders a global-search header row from an Item: a title, four optional pill buttons and four
 * optional icon buttons. Creator is the only way to build the holder, because the constructor is
 * private, and the binding is inflated with it. Each bind then writes the Item's fields onto the
 * views. Each click callback receives the fixed slot number (1 to 4) of the button pressed.
 * Holders are rebound with new items, so every bind sets the visibility of all eight buttons
 * again.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.ListItemGlobalSearchHeaderWith4Icons4PillsBinding

class HeaderWith4Icons4PillsViewHolder private constructor(
    inflater: LayoutInflater,
    parent: ViewGroup,
    private val binding: ListItemGlobalSearchHeaderWith4Icons4PillsBinding = ListItemGlobalSearchHeaderWith4Icons4PillsBinding.inflate(inflater, parent, false)
) : AbstractViewHolder<HeaderWith4Icons4PillsViewHolder.Item>(binding.root) {

    /**
     * With a null item the title becomes empty and every pill is gone, but every icon is visible,
     * because the hide checks compare against true.
     */
    override fun bind(item: Item?, context: Context) {
        binding.title.text = item?.title ?: ""

        // A pill is shown only when its title is non-null, and its text and listener are set only
        // in that branch.
        val pillTitle1 = item?.pillTitle1
        if (item != null && pillTitle1 != null) {
            binding.pillButton1.visibility = View.VISIBLE
            binding.pillButton1.text = pillTitle1
            binding.pillButton1.setOnClickListener { item.onPillClicked1(1) }
        } else { binding.pillButton1.visibility = View.GONE }

        val pillTitle2 = item?.pillTitle2
        if (item != null && pillTitle2 != null) {
            binding.pillButton2.visibility = View.VISIBLE
            binding.pillButton2.text = pillTitle2
            binding.pillButton2.setOnClickListener { item.onPillClicked2(2) }
        } else { binding.pillButton2.visibility = View.GONE }

        val pillTitle3 = item?.pillTitle3
        if (item != null && pillTitle3 != null) {
            binding.pillButton3.visibility = View.VISIBLE
            binding.pillButton3.text = pillTitle3
            binding.pillButton3.setOnClickListener { item.onPillClicked3(3) }
        } else { binding.pillButton3.visibility = View.GONE }

        val pillTitle4 = item?.pillTitle4
        if (item != null && pillTitle4 != null) {
            binding.pillButton4.visibility = View.VISIBLE
            binding.pillButton4.text = pillTitle4
            binding.pillButton4.setOnClickListener { item.onPillClicked4(4) }
        } else { binding.pillButton4.visibility = View.GONE }


        // An icon is hidden only when hideIcon is true, and Item defaults it to true, so a caller
        // must pass false to show one. When icon is null, the button keeps whatever image it
        // already has.
        if (item?.hideIcon1 == true) {
            binding.iconButton1.visibility = View.GONE
        } else {
            binding.iconButton1.visibility = View.VISIBLE
            item?.icon1?.let { binding.iconButton1.setImageResource(it) }
        }
        // The listener is set whether or not the icon is visible; with a null item a tap does
        // nothing.
        binding.iconButton1.setOnClickListener { item?.onIconClicked1?.invoke(1) }

        if (item?.hideIcon2 == true) {
            binding.iconButton2.visibility = View.GONE
        } else {
            binding.iconButton2.visibility = View.VISIBLE
            item?.icon2?.let { binding.iconButton2.setImageResource(it) }
        }
        binding.iconButton2.setOnClickListener { item?.onIconClicked2?.invoke(2) }

        if (item?.hideIcon3 == true) {
            binding.iconButton3.visibility = View.GONE
        } else {
            binding.iconButton3.visibility = View.VISIBLE
            item?.icon3?.let { binding.iconButton3.setImageResource(it) }
        }
        binding.iconButton3.setOnClickListener { item?.onIconClicked3?.invoke(3) }

        if (item?.hideIcon4 == true) {
            binding.iconButton4.visibility = View.GONE
        } else {
            binding.iconButton4.visibility = View.VISIBLE
            item?.icon4?.let { binding.iconButton4.setImageResource(it) }
        }
        binding.iconButton4.setOnClickListener { item?.onIconClicked4?.invoke(4) }
    }

    /**
     * The slots are independent. For example, pillTitle2 = "Shop" with the other pill titles null
     * shows only the second pill, and tapping it calls onPillClicked2(2). All callbacks default to
     * no-ops.
     */
    class Item(
        val title: String,
        val pillTitle1: String? = null,
        val pillTitle2: String? = null,
        val pillTitle3: String? = null,
        val pillTitle4: String? = null,
        val onPillClicked1: (id: Int) -> Unit = {},
        val onPillClicked2: (id: Int) -> Unit = {},
        val onPillClicked3: (id: Int) -> Unit = {},
        val onPillClicked4: (id: Int) -> Unit = {},
        val hideIcon1: Boolean = true,
        val hideIcon2: Boolean = true,
        val hideIcon3: Boolean = true,
        val hideIcon4: Boolean = true,
        val icon1: Int? = null,
        val icon2: Int? = null,
        val icon3: Int? = null,
        val icon4: Int? = null,
        val onIconClicked1: (id: Int) -> Unit = {},
        val onIconClicked2: (id: Int) -> Unit = {},
        val onIconClicked3: (id: Int) -> Unit = {},
        val onIconClicked4: (id: Int) -> Unit = {}
    )

    /**
     * Inflation is done with attachToParent false, so adding the view to the parent is left to the
     * list.
     */
    class Creator : ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): HeaderWith4Icons4PillsViewHolder {
            return HeaderWith4Icons4PillsViewHolder(inflater, parent)
        }
    }
}
