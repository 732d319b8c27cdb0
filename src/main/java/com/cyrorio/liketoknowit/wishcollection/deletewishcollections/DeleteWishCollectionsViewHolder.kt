/*
 * Shows one wish collection in a delete list, with its image, name and item count, and offers a
 * delete button that opens a confirmation dialog. Delete is wired only after setDelegates has
 * supplied a lifecycle delegate and only when the collection is not marked taken; otherwise the
 * button's listener is cleared, so a reused holder drops any listener left from an earlier item.
 * Confirming logs an event, asks the injected view model to delete by id and removes the list from
 * the favorites badge data by name. Instances come only from the nested Creator, since the
 * constructor is private.
 */
package com.cyrorio.liketoknowit.wishcollection.deletewishcollections

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.databinding.DeleteWishCollectionsItemBinding
import com.cyrorio.liketoknowit.databinding.WishCollectionDeleteLayoutBinding
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.badges.FavoritesBadgeData
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl
import com.cyrorio.liketoknowit.widgets.RsGlideImageView
import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.api.ShareHash
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionPlusMore
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The binding defaults to inflating into parent without attaching, so the parent supplies only
 * layout params.
 */
class DeleteWishCollectionsViewHolder private constructor(
    inflater: LayoutInflater,
    parent: ViewGroup,
    private val binding: DeleteWishCollectionsItemBinding = DeleteWishCollectionsItemBinding.inflate(
        inflater,
        parent,
        false
    )
) : AbstractViewHolder<WishCollectionPlusMore>(binding.root), KoinComponent {

    /**
     * Stays null until setDelegates runs; bind checks only whether it is present, as a gate for
     * enabling delete.
     */
    private var lifeCycleDelegate: LifeCycleDelegate? = null

    /**
     * Koin resolves this on first access, not at construction.
     */
    private val wishCollectionViewModel: WishCollectionViewModel by inject()

    override fun bind(item: WishCollectionPlusMore?, context: Context) {
        // A null item leaves every view exactly as it was.
        item?.let { wishCollectionPlusMore ->
            loadImage(wishCollectionPlusMore.mWishCollectionImageUrl, wishCollectionPlusMore.mWishCollectionImageUrl, binding.productImage)
            binding.displayName.text = wishCollectionPlusMore.mWishCollection.displayName
            // A null wishes count is shown as 0.
            binding.wishesCount.text = getNumberOfItemsPhrase(
                ShareHash.isThisSharedWithMe(wishCollectionPlusMore.mWishCollection),
                wishCollectionPlusMore.mWishCollection.wishesCount ?: 0
            )
            // Both branches must set the listener, because bind can run again on the same holder
            // for a different item.
            if (lifeCycleDelegate != null && wishCollectionPlusMore.mIsTaken.not()) {
                setOnClickListener(wishCollectionPlusMore)
            } else {
                binding.deleteCollectionButton.setOnClickListener(null)
            }
        }
    }

    /**
     * The count is passed twice: once to pick the plural form and once as the format argument, so
     * 3 yields the plural form filled with 3. If resources are null, the bare number, such as "3",
     * is returned.
     */
    private fun getNumberOfItemsPhrase(isThisASharedCollection: Boolean, count: Int): String {
        return if (isThisASharedCollection) {
            context.resources?.getQuantityString(R.plurals.products_shared_count, count, count) ?: count.toString()
        } else {
            context.resources?.getQuantityString(R.plurals.products_count, count, count) ?: count.toString()
        }
    }

    private fun setOnClickListener(wishCollectionPlusMore: WishCollectionPlusMore) {
        binding.deleteCollectionButton.setOnClickListener {
            showDeleteCollectionDialog(wishCollectionPlusMore)
        }
    }

    private fun showDeleteCollectionDialog(wishCollectionPlusMore: WishCollectionPlusMore) {
        val dialogBinding = WishCollectionDeleteLayoutBinding.inflate(LayoutInflater.from(context))
        dialogBinding.apply {
            // Joins the confirmation question and the note about saved favorites through the
            // two_strings format.
            descriptionText.text = context.resources.getString(R.string.two_strings,
                context.resources.getString(R.string.are_you_sure_you_want_to_delete_wishlist, wishCollectionPlusMore.mWishCollection.displayName),
                context.resources.getString(R.string.your_favorites_will_be_saved_wishlist))
        }
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setView(dialogBinding.root)
        dialogBuilder.setCancelable(false)
        val dialog = dialogBuilder.create()
        dialogBinding.delete.setOnClickListener {
            Eventing.logEventAction("/wish-collection/delete-page/delete")
            wishCollectionViewModel.deleteWishCollection(wishCollectionPlusMore.mWishCollection.id)
            // Badge removal uses name, not displayName, and is skipped when name is null.
            wishCollectionPlusMore.mWishCollection.name?.let { name ->
                FavoritesBadgeData.removeListFromMyLists(name)
            }
            // Dismisses right after starting the delete, without waiting for its result.
            dialog.dismiss()
        }
        dialogBinding.cancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Must be called before bind for the delete button to become active.
     */
    internal fun setDelegates(lifeCycleDelegate: LifeCycleDelegate) {
        this.lifeCycleDelegate = lifeCycleDelegate
    }

    // Falls back to the placeholder image when no Glide URL can be built.
    private fun loadImage(url: String?, cacheKey: String?, target: RsGlideImageView) {
        // A null result sends loading to the plain placeholder branch below.
        val glideUrl = RsGlideUrl.getGlideUrl(url, cacheKey)
        val loaded = glideUrl?.let {
            // dontTransform clears the earlier centerCrop, so only CenterCrop followed by 24-pixel
            // RoundedCorners applies.
            RsGlide.load(Glide.with(context), it, null)
                .transition(BitmapTransitionOptions.withCrossFade())
                .centerCrop()
                .placeholder(R.drawable.ltk_image_placeholder)
                .error(NoProductImageDrawable(context))
                .dontTransform()
                .transform(CenterCrop(), RoundedCorners(24))
                .into(target)
        }
        // This is null only when no Glide URL was built, since into returns its target.
        if (loaded == null) {
            RsGlide.load(Glide.with(context), R.drawable.ltk_image_placeholder)
                .centerCrop()
                .dontAnimate()
                .into(target)
        }
    }

    /**
     * Gives outside code its only way to build this holder.
     */
    class Creator : ViewHolderCreator<WishCollectionPlusMore> {
        override fun create(
            inflater: LayoutInflater,
            parent: ViewGroup
        ): DeleteWishCollectionsViewHolder =
            DeleteWishCollectionsViewHolder(inflater, parent)
    }

}
