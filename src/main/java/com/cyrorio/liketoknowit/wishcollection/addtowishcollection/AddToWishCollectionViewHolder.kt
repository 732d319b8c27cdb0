/*
 * Binds one wish collection row: its image, name and pluralized wish count, plus a mark showing
 * whether it is selected. Tapping an unpicked row shows the activity's loading state and marks the
 * row selected. It then asks the view model, taken from Koin's root scope, to add the item. The
 * callback hides loading, clears the click block and posts an event to hide the full-screen
 * container. The click block lives in the companion object, so every holder shares it.
 * setDelegates must run before bind for a row to become clickable.
 */
package com.cyrorio.liketoknowit.wishcollection.addtowishcollection

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.images.CustomGlideUrl
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.widgets.RsGlideImageView
import com.cyrorio.liketoknowit.wishcollection.busevents.HideFullScreenContainerEvent
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionPlusMore


import org.koin.core.component.KoinComponent

class AddToWishCollectionViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup) : AbstractViewHolder<WishCollectionPlusMore>(inflater, parent, R.layout.add_to_wish_collection_item), KoinComponent {

    class Creator : ViewHolderCreator<WishCollectionPlusMore> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): AddToWishCollectionViewHolder {
            // Clears the block shared by all holders, so creating a new holder also re-enables
            // clicks on rows made earlier.
            mBlockingOnClickAfterSelect = false
            return AddToWishCollectionViewHolder(inflater, parent)
        }

    }

    /**
     * Only resolved on the first click; the synchronized lazy initializes it once even if two
     * threads reach it together.
     */
    private val addToWishCollectionViewModel: AddToWishCollectionViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().scopeRegistry.rootScope.get<AddToWishCollectionViewModel>()
    }


    companion object {
        // Ignores further clicks on any item until the pending add request has finished
        private var mBlockingOnClickAfterSelect = false
    }


    /**
     * bind checks isInitialized before installing a listener, because the listener reads this
     * delegate.
     */
    private lateinit var lifeCycleDelegate: LifeCycleDelegate


    override fun bind(item: WishCollectionPlusMore?, context: Context) {
        item?.let {
            loadImage(it.mWishCollectionImageUrl.orEmpty(), it.mWishCollectionImageUrl.orEmpty(), itemView.product_image)
            itemView.display_name.text = it.mWishCollection.displayName
            (it.mWishCollection.wishesCount ?: 0).let {
                itemView.wishes_count.text = context.resources.getQuantityString(R.plurals.products_count, it, it)
            }

            // A missing delegate or a taken collection both show the check mark. Clearing the
            // listener matters because a recycled view may still carry one from an earlier bind.
            if (!this::lifeCycleDelegate.isInitialized || it.mIsTaken) {
                setAsSelected()
                itemView.whole_view.setOnClickListener(null)
            } else {
                setAsUnselected()
                setOnClickListener(it)
            }
        }
    }

    private fun setOnClickListener(item: WishCollectionPlusMore) {
        itemView.whole_view.setOnClickListener {
            // The flag is set before the request, so any further tap on this or any other row is
            // ignored until the callback clears it.
            if (!mBlockingOnClickAfterSelect) {
                mBlockingOnClickAfterSelect = true
                // The cast throws if the delegate's activity is not a BaseActivity.
                val baseActivity = lifeCycleDelegate.lifeCycleActivity as BaseActivity
                baseActivity.showLoading()
                // The row is marked before the add request returns.
                setAsSelected()
                addToWishCollectionViewModel.addToWishCollection(item, lifeCycleDelegate.lifeCycleOwner) {
                    baseActivity.hideLoading()
                    mBlockingOnClickAfterSelect = false
                    MainBus.sBus.post(HideFullScreenContainerEvent())
                }
            }
        }
    }

    private fun setAsUnselected() {
        itemView.select.setBackgroundResource(R.drawable.circle_background)
    }

    private fun setAsSelected() {
        itemView.select.setBackgroundResource(R.drawable.ic_check_circle_black_vector)
    }

    /**
     * Must be called before bind, otherwise the row is shown as selected and gets no click
     * listener.
     */
    internal fun setDelegates(lifeCycleDelegate: LifeCycleDelegate) {
        this.lifeCycleDelegate = lifeCycleDelegate
    }


    /**
     * An empty URL loads the placeholder directly with no request. Otherwise the image is fetched
     * with cacheKey as its key, showing the placeholder while loading and NoProductImageDrawable
     * on error. bind passes the same string as both url and cacheKey.
     */
    private fun loadImage(url: String, cacheKey: String, target: RsGlideImageView) {
        if (url.isEmpty()) {
            RsGlide.load(Glide.with(context), R.drawable.ltk_image_placeholder)
                    .centerCrop()
                    .dontAnimate()
                    .into(target)
        } else {
            RsGlide.load(Glide.with(context), CustomGlideUrl(url, cacheKey), null)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .centerCrop()
                    .placeholder(R.drawable.ltk_image_placeholder)
                    .error(NoProductImageDrawable(context))
                    .dontTransform()
                    .into(target)
        }
    }

}

// The views of add_to_wish_collection_item that the kotlinx.android.synthetic import gave, looked up by id
private val android.view.View.whole_view: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(com.cyrorio.liketoknowit.R.id.whole_view)
private val android.view.View.display_name: android.widget.TextView get() = findViewById(com.cyrorio.liketoknowit.R.id.display_name)
private val android.view.View.product_image: com.cyrorio.liketoknowit.widgets.RsGlideImageView get() = findViewById(com.cyrorio.liketoknowit.R.id.product_image)
private val android.view.View.select: android.widget.ImageView get() = findViewById(com.cyrorio.liketoknowit.R.id.select)
private val android.view.View.wishes_count: android.widget.TextView get() = findViewById(com.cyrorio.liketoknowit.R.id.wishes_count)
