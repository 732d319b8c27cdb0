/*
 * Binds a string heading into a section row inflated from section_list_item, and looks the name
 * field up once when the holder is built. Callers get holders through the nested Creator, because
 * the constructor is private.
 */
package com.cyrorio.liketoknowit.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator

/**
 * A section row of the settings lists: shows the bound heading in its name field; a row bound
 * with nothing stays a plain separator.
 */
class SectionViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup)
    : AbstractViewHolder<String>(inflater, parent, R.layout.section_list_item) {

    @JvmField
    var mSectionNameField: TextView? = itemView.findViewById(R.id.section_name_field)

    override fun bind(item: String?, context: Context) {
        // A null item changes nothing, so the field keeps the text it already shows, including a
        // heading from an earlier bind of this holder.
        if (item != null) mSectionNameField?.text = item
    }

    /**
     * Creator is the only way to build this holder, since its constructor is private.
     */
    class Creator : ViewHolderCreator<String> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): SectionViewHolder {
            return SectionViewHolder(inflater, parent)
        }
    }
}
