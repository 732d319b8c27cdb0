/*
 * Renders one folder row in the folder list: its name, either an "all" image or the folder's
 * recent product image, a product count or an "all saved" label, and either a chevron or a
 * selection circle. The Item passed to bind holds the folder data, the view and presentation
 * modes, and three callbacks. Clicks go back out through those callbacks, and the selection state
 * is read back from the adapter through isSelected at the current adapterPosition. Creator lets a
 * generic adapter build this holder through ViewHolderCreator. Product images load through RsGlide
 * with a rounded centre crop, and a circular placeholder is used when no URL can be built.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewbinding.ViewBinding

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.PubListItemAddProductsFolderListLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.FoldersData
import com.cyrorio.liketoknowit.publisher_flow.api.response.Folder
import com.cyrorio.liketoknowit.publisher_flow.model.FavoriteProduct
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl

class FoldersViewHolder private constructor(private val viewBinding: ViewBinding) :
    AbstractViewHolder<FoldersViewHolder.Item>(viewBinding.root) {
    /**
     * Casts the stored ViewBinding to the folder layout type; the cast holds because the public
     * constructor only ever passes that binding.
     */
    val binding get() = viewBinding as PubListItemAddProductsFolderListLayoutBinding

    constructor(inflater: LayoutInflater, parent: ViewGroup) :
            this(PubListItemAddProductsFolderListLayoutBinding.inflate(inflater, parent, false))

    override fun bind(item: Item?, context: Context) {
        if (item == null) return

        // Only a recent favorite that is a FavoriteProduct fills the name, image and count;
        // otherwise both texts are blanked and the image visibilities are left as the recycled
        // view had them.
        val product = item.folder.mRecentFavorite.product
        if (product is FavoriteProduct) {
            binding.apply {
                name.text = item.folder.name
                if (item.isAllFolder) {
                    allImage.visibility = View.VISIBLE
                    productImage.visibility = View.INVISIBLE
                } else {
                    allImage.visibility = View.INVISIBLE
                    productImage.visibility = View.VISIBLE
                    // A null product image URL is passed on as an empty string.
                    loadImage(product.productImage ?: "")
                }
                // -999 marks the folder that holds all saved products
                if (item.folder.favoriteCount == AddProductsFoldersAdapter.ALL_FOLDER_COUNT) {
                    numberOfProducts.text = context.getString(R.string.all_saved_products)
                } else {
                    // The plural form is chosen from favoriteCount; for example, a count of 3
                    // selects the plural form and substitutes 3 into it.
                    numberOfProducts.text =
                        context.resources?.getQuantityString(
                            R.plurals.products_count, item.folder.favoriteCount, item.folder.favoriteCount
                        ) ?: ""
                }
            }
        } else {
            binding.apply {
                name.text = ""
                numberOfProducts.text = ""
            }
        }

        // While posting, every row shows the chevron and hides the select circle, whatever the
        // view or edit mode is.
        if (item.presentationMode == AddProductsFoldersFragment.PresentationMode.POSTING_LTK) {
            binding.chevron.visibility = View.VISIBLE
            binding.editSelect.visibility = View.INVISIBLE
        } else {
            // The all folder and system folders never show a select circle; in edit mode they show
            // no chevron either, so they have no trailing icon.
            if (item.isAllFolder || FoldersData.systemFolders.contains(item.folder.name)) {
                binding.chevron.visibility =
                    if (item.mode == AddProductsFoldersAdapter.Mode.EDIT) {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
                binding.editSelect.visibility = View.INVISIBLE
            } else if (item.mode == AddProductsFoldersAdapter.Mode.VIEW) {
                binding.chevron.visibility = View.VISIBLE
                binding.editSelect.visibility = View.INVISIBLE
            } else if (item.mode == AddProductsFoldersAdapter.Mode.EDIT) {
                binding.chevron.visibility = View.INVISIBLE
                binding.editSelect.visibility = View.VISIBLE
                // The checkmark state comes from the adapter's callback, keyed by this row's
                // current adapter position.
                setSelected(binding.editSelect, item.isSelected.invoke(adapterPosition))
            }
        }

        // The listener is set again on each bind, so it always captures the item most recently
        // bound to this row.
        binding.layout_2.setOnClickListener {
            if (item.presentationMode == AddProductsFoldersFragment.PresentationMode.POSTING_LTK) {
                item.runWhenClicked.invoke()
            } else if (item.mode == AddProductsFoldersAdapter.Mode.VIEW) {
                item.runWhenClicked.invoke()
            } else if (item.mode == AddProductsFoldersAdapter.Mode.EDIT &&
                !(item.isAllFolder || FoldersData.systemFolders.contains(item.folder.name))
            ) {
                // The selection callback runs first, and isSelected is then read again so the icon
                // shows the state the callback left; edit-mode clicks on the all folder or system
                // folders do nothing.
                item.runWhenSelected.invoke(adapterPosition)
                setSelected(binding.editSelect, item.isSelected.invoke(adapterPosition))
            }
        }
    }

    private fun setSelected(view: ImageView, isSelected: Boolean) {
        // Shows the check icon when the row is selected and the empty circle when it is not.
        view.setImageResource(if (isSelected) R.drawable.ic_check_circle_black_and_white_vector else R.drawable.pub_ic_circle_white_with_shadow)
    }

    private fun loadImage(imageUrl: String) {
        // The same string is passed twice to build the URL; execution falls through to the
        // placeholder only when no URL is built or the request chain returns null.
        var glideUrl = RsGlideUrl.getGlideUrl(imageUrl, imageUrl)
        if (glideUrl != null) {
            if (RsGlide.load(Glide.with(context), glideUrl, null)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .placeholder( R.drawable.ltk_image_placeholder)
                    .error(NoProductImageDrawable(context))
                    .transform(CenterCrop(), RoundedCorners(24))
                    .into(binding.productImage) != null) return
        }

        // Fallback: a circle-cropped placeholder with no animation.
        RsGlide.load(Glide.with(context), R.drawable.ltk_image_placeholder)
            .centerCrop()
            .dontAnimate()
            .apply(RequestOptions.circleCropTransform())
            .into(binding.productImage)
    }

    /**
     * Per-row data; runWhenSelected and isSelected receive the row's adapter position.
     */
    class Item(
        val mode: AddProductsFoldersAdapter.Mode,
        val folder: Folder,
        val isAllFolder: Boolean,
        val presentationMode: AddProductsFoldersFragment.PresentationMode,
        val runWhenClicked: () -> Unit,
        val runWhenSelected: (position:Int) -> Unit,
        val isSelected: (position:Int) -> Boolean
    )

    class Creator : ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): FoldersViewHolder =
            FoldersViewHolder(inflater, parent)
    }
}
