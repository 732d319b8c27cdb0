package com.cyrorio.liketoknowit.hashtags

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.databinding.CircleHashtagsListItemBinding
import com.cyrorio.liketoknowit.hashtags.model.Hashtag
import com.cyrorio.liketoknowit.widgets.RsGlideImageView

/**
 * One hashtag of a hashtag row: its round image over its title, in the large or the small set of
 * views of the layout (the other set is hidden).
 */
class CircleHashtagViewHolder(
    private val binding: CircleHashtagsListItemBinding,
    private val large: Boolean,
) : AbstractViewHolder<Hashtag>(binding.root) {

    /** Set by the older view binding (CircleHashtagViewHolder_ViewBinding). */
    @JvmField var mTitleField: TextView? = null
    @JvmField var mIconView: RsGlideImageView? = null

    constructor(inflater: LayoutInflater, parent: ViewGroup, large: Boolean) :
        this(CircleHashtagsListItemBinding.inflate(inflater, parent, false), large)

    override fun bind(item: Hashtag?, context: Context) {
        binding.largeHashtagLayout.isVisible = large
        binding.iconViewLarge.isVisible = large
        binding.titleFieldLarge.isVisible = large
        binding.smallHashtagLayout.isVisible = !large
        binding.iconViewSmall.isVisible = !large
        binding.titleFieldSmall.isVisible = !large

        val icon = if (large) binding.iconViewLarge else binding.iconViewSmall
        val title = if (large) binding.titleFieldLarge else binding.titleFieldSmall
        // A hashtag without a title shows its tag, e.g. "#ootd".
        title.text = item?.title?.takeIf { it.isNotBlank() } ?: item?.tag.orEmpty()
        icon.load(context, item?.url, item?.name)
    }

    override fun onViewRecycled() {
        binding.iconViewLarge.clear()
        binding.iconViewSmall.clear()
        super.onViewRecycled()
    }
}
