/*
 * Binds the row that shows the current likes e-mail frequency. It shows a fixed title and the
 * frequency's label from MyLikesFrequencyActivity.labelOf, so this row and the chooser screen use
 * the same mapping.
 */
package com.cyrorio.liketoknowit.settings.emailpreferences.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.LikesFrequencyListItemBinding
import com.cyrorio.liketoknowit.settings.AccountSettings
import com.cyrorio.liketoknowit.settings.emailpreferences.MyLikesFrequencyActivity

/**
 * Row showing how often the e-mails about likes come; a click on it opens MyLikesFrequencyActivity.
 */
class MyLikesFrequencyViewHolder private constructor(
    private val binding: LikesFrequencyListItemBinding
) : AbstractViewHolder<AccountSettings?>(binding.root) {

    /** Set by the older view binding (MyLikesFrequencyViewHolder_ViewBinding). */
    @JvmField var mTitleField: TextView? = null
    @JvmField var mValueField: TextView? = null
    @JvmField var mMyLikesFrequency: Array<String>? = null

    constructor(inflater: LayoutInflater, parent: ViewGroup) : this(
        LikesFrequencyListItemBinding.inflate(inflater, parent, false)
    )

    override fun bind(item: AccountSettings?, context: Context) {
        binding.titleField.text = itemView.resources.getString(R.string.my_likes_frequency)
        // A null item or missing settings give a null frequency, which labelOf turns into an empty
        // value. For example, WEEKLY shows the third label of the array.
        val frequency = item?.settings?.likesEmailFrequency
        binding.valueField.text = MyLikesFrequencyActivity.labelOf(context, frequency)
    }

    /**
     * Builds holders through the public inflater-and-parent constructor for adapters that use
     * ViewHolderCreator.
     */
    class Creator : ViewHolderCreator<AccountSettings?> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): MyLikesFrequencyViewHolder =
            MyLikesFrequencyViewHolder(inflater, parent)
    }
}
