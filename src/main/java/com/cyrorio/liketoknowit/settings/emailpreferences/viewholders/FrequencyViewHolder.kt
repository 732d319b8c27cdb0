/*
 * Binds one row of the frequency checkbox list: the label goes to the title and the checkbox shows
 * whether the row is the chosen one. Creator builds holders for the frequency adapter, which
 * supplies each Item and handles the click.
 */
package com.cyrorio.liketoknowit.settings.emailpreferences.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.PreferencesWithCheckboxListItemBinding

/**
 * One choice on the frequency screen (MyLikesFrequencyActivity): its label and whether it is the
 * chosen one.
 */
class FrequencyViewHolder private constructor(
    private val binding: PreferencesWithCheckboxListItemBinding
) : AbstractViewHolder<FrequencyViewHolder.Item?>(binding.root) {

    /** Set by the older view binding (FrequencyViewHolder_ViewBinding). */
    @JvmField var mTitleField: TextView? = null
    @JvmField var mCheckBox: CheckBox? = null
    @JvmField var mMyLikesFrequency: Array<String>? = null

    /**
     * The adapter computes the label and the checked state; the holder only displays them.
     */
    class Item(val label: String, val isChosen: Boolean)

    constructor(inflater: LayoutInflater, parent: ViewGroup) : this(
        PreferencesWithCheckboxListItemBinding.inflate(inflater, parent, false)
    )

    override fun bind(item: Item?, context: Context) {
        /**
         * A null item shows an empty title and an unchecked box.
         */
        binding.titleField.text = item?.label.orEmpty()
        binding.checkBox.isChecked = item?.isChosen == true
        // The row takes the click, so the box only shows the choice.
        binding.checkBox.isClickable = false
    }

    /**
     * Builds holders through the public inflater-and-parent constructor.
     */
    class Creator : ViewHolderCreator<Item?> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): FrequencyViewHolder =
            FrequencyViewHolder(inflater, parent)
    }
}
