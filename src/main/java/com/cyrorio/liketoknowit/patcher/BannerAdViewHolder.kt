/*
 * Recycler view holder for a dismissible banner promotion. It is inflated from banner_ad_item_view
 * and built only through the nested Creator, because its constructor is private. Binding attaches
 * a listener to the remove_ad image. That listener records a dismissal for the promotion's uuid in
 * AppConfig and then asks the dismiss delegate to remove the ad, so setDelegates must run before
 * any tap.
 */
package com.cyrorio.liketoknowit.patcher

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.patcher.delegate.DismissBannerAdDelegate
import com.cyrorio.liketoknowit.patcher.model.PromotionObject

class BannerAdViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup) : AbstractViewHolder<PromotionObject>(inflater, parent, R.layout.banner_ad_item_view) {

    /**
     * Set only by setDelegates; a tap on remove_ad before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mDismissBannerAdDelegate: DismissBannerAdDelegate
    private var promotionObject: PromotionObject? = null

    override fun bind(item: PromotionObject?, context: Context) {
        // A null item returns early, so the remove_ad image gets no listener at all.
        if (item == null) return

        this.promotionObject = item
        // The dismissal is recorded under item.uuid, the same key that GetTodaysPromotion passes
        // to AppConfig's dismissal lookups, and it is recorded before the delegate removes the ad.
        itemView.findViewById<ImageView>(R.id.remove_ad).setOnClickListener { view ->
            AppConfig.addToTimesAdDismissed(item.uuid)
            mDismissBannerAdDelegate.dismissAd()
        }
    }


    class Creator : ViewHolderCreator<PromotionObject> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): BannerAdViewHolder {
            return BannerAdViewHolder(inflater, parent)
        }
    }

    fun setDelegates(dismissBannerAdDelegate: DismissBannerAdDelegate) {
        mDismissBannerAdDelegate = dismissBannerAdDelegate
    }
}
