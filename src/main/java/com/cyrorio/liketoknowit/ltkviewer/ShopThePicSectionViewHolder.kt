/*
 * Holds a shop-the-pic list row inflated from shop_the_pic_list_item. It exposes the row's title
 * view as mTitleField, looked up once when the holder is built. bind leaves the row unchanged, so
 * whatever sets the title must do so through mTitleField.
 */
package com.cyrorio.liketoknowit.ltkviewer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

class ShopThePicSectionViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup) :
        AbstractViewHolder<LtkWithPublisher>(
                inflater,
                parent,
                R.layout.shop_the_pic_list_item
        ) {

    /** Also set by the older view binding (ShopThePicSectionViewHolder_ViewBinding). */
    @JvmField var mTitleField: TextView? = itemView.findViewById(R.id.title_field)

    /**
     * Intentionally empty; the item and context are ignored.
     */
    override fun bind(item: LtkWithPublisher?, context: Context) {

    }


    /**
     * Gives list code access to the private constructor.
     */
    class Creator : ViewHolderCreator<LtkWithPublisher> {

        override fun create(inflater: LayoutInflater, parent: ViewGroup): ShopThePicSectionViewHolder {
            return ShopThePicSectionViewHolder(inflater, parent)
        }
    }


}
