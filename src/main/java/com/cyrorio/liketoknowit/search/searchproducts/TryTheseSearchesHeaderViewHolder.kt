/*
 * Builds a static header row for a list. The view holder inflates its layout binding without
 * attaching it to the parent, ignores the String item when bound, and implements Divided. Its
 * constructor is private, so adapters can create instances only through the nested Creator.
 */
package com.cyrorio.liketoknowit.search.searchproducts

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.TryTheseSearchesHeaderListItemBinding
import com.cyrorio.liketoknowit.utilities.Divided

class TryTheseSearchesHeaderViewHolder private constructor(
    inflater: LayoutInflater,
    parent: ViewGroup,
    binding: TryTheseSearchesHeaderListItemBinding = TryTheseSearchesHeaderListItemBinding.inflate(inflater, parent, false)
): AbstractViewHolder<String>(binding.root), Divided {
    override fun bind(item: String?, context: Context) {
        //nothing to do for now
    }

    class Creator:ViewHolderCreator<String>{
        override fun create(inflater: LayoutInflater, parent: ViewGroup): TryTheseSearchesHeaderViewHolder {
            return TryTheseSearchesHeaderViewHolder(inflater, parent)
        }
    }
}
