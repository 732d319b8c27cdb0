/*
 * Shows one publisher product as a list row and wires its action button according to the item's
 * presentation mode. When posting, the button adds or removes the product in the draft held by
 * DraftDataViewModel and restyles itself from the result. In other modes it resolves the product
 * link in a coroutine and copies it to the clipboard. The isCopyingLink flag and the button's
 * enabled state stop overlapping copies, and bind resets both for each new item. setDelegates must
 * run before any click handler fires, because those handlers read the lateinit lifeCycleDelegate.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.selector

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.Theme
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.databinding.PubListItemAddProductsSingleProductLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.PublisherLinkCopyUtils
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.AddProductsFoldersFragment
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.ProductDetailsBottomSheet
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.productadded.PopupDialogWithCheckmarkAndText
import com.cyrorio.liketoknowit.publisher_flow.api.response.Favorite
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.draftdata.TooManyProductsDialog
import com.cyrorio.liketoknowit.publisher_flow.draftdata.exceptions.TooManyProductsException
import com.cyrorio.liketoknowit.publisher_flow.model.FavoriteProduct
import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

import common.Repo

import models.postlimits.PostLimitsRoot

import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ProductViewHolder private constructor(private val viewBinding: ViewBinding) :
    AbstractViewHolder<ProductViewHolder.Item>(viewBinding.root), KoinComponent {

    /**
     * True while a link-copy coroutine is running. It is cleared in that coroutine's finally block
     * and again by bind, so a recycled row starts able to copy.
     */
    private var isCopyingLink = false
    private lateinit var lifeCycleDelegate: LifeCycleDelegate
    /**
     * Koin resolves these injected dependencies lazily, on first access.
     */
    private val toastFactory: ToastFactory by inject()
    private val draftDataViewModel: DraftDataViewModel by inject()
    /**
     * The cast holds because the private constructor is only reached through the secondary
     * constructor, which passes this layout's binding.
     */
    val binding: PubListItemAddProductsSingleProductLayoutBinding
        get() = viewBinding as PubListItemAddProductsSingleProductLayoutBinding
    private var postLimits: PostLimitsRoot? = null
    private val repo by inject<Repo>()

    /**
     * Inflates with attachToParent set to false, because RecyclerView attaches the row itself.
     */
    constructor(inflater: LayoutInflater, parent: ViewGroup) :
            this(PubListItemAddProductsSingleProductLayoutBinding.inflate(inflater, parent, false))

    class Creator : ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup) = ProductViewHolder(inflater, parent)
    }

    /**
     * When item is null, only the copy state and the button's enabled flag are reset, and the
     * views keep the previous row's content.
     */
    override fun bind(item: Item?, context: Context) {
        isCopyingLink = false
        binding.addRemoveProductButton.isEnabled = true
        item?.let {
            loadImage(item.product.imageUrl)
            binding.advertiser.text = item.product.getRetailer(context)
            binding.description.text = item.product.description
            binding.price.text = item.product.getProductPrice(context)
            binding.estCommission.text = item.product.getEstimatedCommission(context)
            // The "remove" styling appears only when posting and the draft already holds this
            // product's id. Every other case gets the enabled style, whose label depends on the
            // mode.
            setButtonColor(item.presentationMode == AddProductsFoldersFragment.PresentationMode.POSTING_LTK && hasProduct(
                item.product
            ), item.presentationMode)

            // The bottom sheet expects the lifecycle fragment to implement DialogDismissedDelegate
            // and the product to be a FavoriteProduct. Otherwise these casts throw when the image
            // is tapped.
            if (item.presentationMode == AddProductsFoldersFragment.PresentationMode.EDIT_FOLDERS) {
                binding.productImage.setOnClickListener {
                    val bottomSheet =
                        ProductDetailsBottomSheet.newInstance(
                            lifeCycleDelegate.lifeCycleFragment as DialogDismissedDelegate,
                            item.favorite,
                            item.product as FavoriteProduct
                        )
                    bottomSheet.show(
                        lifeCycleDelegate.lifeCycleActivity.supportFragmentManager,
                        context.getString(R.string.favorite_folders_product_view_bottom_sheet_tag)
                    )
                }
            }

            binding.addRemoveProductButton.setOnClickListener {
                if (item.presentationMode == AddProductsFoldersFragment.PresentationMode.POSTING_LTK) {
                    try {
                        // The tracking event is logged before the draft call, so it is recorded
                        // even when the tap removes the product or the call throws.
                        EventTrackingManager.publisherFlowProductAdded(item.trackingPage, item.product, context)
                        // The Boolean is used as "the product is now in the draft". For example,
                        // true gives the remove styling and the "Added" popup, and false restores
                        // the add button with no popup.
                        val wasRemovedOrAdded = draftDataViewModel.addRemoveProduct(item.product, context)
                        setButtonColor(wasRemovedOrAdded, item.presentationMode)
                        showAdded(wasRemovedOrAdded)
                    } catch (tmpe: TooManyProductsException) {
                        // A draft at its product limit throws this exception. The dialog is built
                        // from the exception, and the button keeps its previous styling.
                        TooManyProductsDialog(context, tmpe)
                    }
                } else {
                    copyLinkToClipboard(
                        productUrl = item.product.theProductUrl,
                        productId = item.product.theProductId,
                    )
                }
            }

            // Posting hides the selection icon. VIEW mode hides it and drops its listener. Any
            // other mode shows it with its current checked state.
            if (item.presentationMode == AddProductsFoldersFragment.PresentationMode.POSTING_LTK) {
                binding.editSelect.visibility = View.GONE
            } else if (item.mode == AddProductsSelectorAdapter.Mode.VIEW) {
                binding.editSelect.visibility = View.GONE
                binding.editSelect.setOnClickListener(null)
            } else {
                binding.editSelect.visibility = View.VISIBLE
                setSelected(binding.editSelect, item.isSelected(adapterPosition))
                binding.editSelect.setOnClickListener {
                    // adapterPosition is read again at click time, so the selection callback gets
                    // the row's current index even if it moved since bind.
                    item.runWhenSelected(adapterPosition)
                    setSelected(binding.editSelect, item.isSelected(adapterPosition))
                }
            }
        }
    }

    /**
     * Checked shows the check-circle drawable and unchecked shows the white circle.
     */
    private fun setSelected(imageView: ImageView, selected: Boolean) {
        imageView.setImageResource(if (selected) R.drawable.ic_check_circle_black_and_white_vector else R.drawable.pub_ic_circle_white_with_shadow)
    }

    private fun copyLinkToClipboard(productUrl: String, productId: String) {
        // Returns early so a second tap during a pending copy starts nothing. The disabled button
        // blocks further taps until the finally block runs.
        if (isCopyingLink) {
            return
        }
        isCopyingLink = true
        binding.addRemoveProductButton.isEnabled = false
        // Runs in the view or lifecycle owner's scope. If that scope is cancelled, the finally
        // block still re-enables the button.
        lifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope.launch {
            try {
                val resolvedLink = PublisherLinkCopyUtils.resolvePublisherProductLinkForCopyAsync(
                    productUrl,
                    productId
                )
                val pasteableLink = PublisherLinkCopyUtils.pasteableCopyUrl(resolvedLink)
                // A null pasteable link is reported with a toast and nothing is copied.
                if (pasteableLink == null) {
                    toastFactory.showMessage(context.getString(R.string.pub_unable_to_copy_link))
                } else {
                    try {
                        val clipboardManager =
                            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                        val data = ClipData.newPlainText("simple text", pasteableLink)
                        clipboardManager?.setPrimaryClip(data)
                        showPopup(lifeCycleDelegate.lifeCycleActivity.getString(R.string.pub_copied_link))
                    } catch (e: Exception) {
                        toastFactory.showMessage(context.getString(R.string.pub_unable_to_copy_link))
                    }
                }
            } finally {
                isCopyingLink = false
                binding.addRemoveProductButton.isEnabled = true
            }
        }
    }

    /**
     * Shows the checkmark popup for 500 ms on the activity's fragment manager. Its timer runs in
     * the activity's lifecycle scope, so it outlives a recycled row.
     */
    internal fun showPopup(msg: String) {
        val lifeCycleActivity = lifeCycleDelegate.lifeCycleActivity
        PopupDialogWithCheckmarkAndText(msg).show(
            millisToShow = 500L,
            manager = lifeCycleActivity.supportFragmentManager,
            msg = msg,
            scope = lifeCycleActivity.lifecycleScope
        )
    }

    private fun hasProduct(item: IPublisherProduct): Boolean {
        return draftDataViewModel.hasProductId(item.theProductId)
    }

    private fun fetchPostLimits() {
        lifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope.launch {
            postLimits = repo.getPostLimits().data
        }
    }

    /**
     * True gives the DISABLED_BARE style with the "remove" label. The button's isEnabled is not
     * changed, so it stays tappable and a second tap removes the product.
     */
    private fun setButtonColor(
        wereAdded: Boolean,
        presentationMode: AddProductsFoldersFragment.PresentationMode
    ) {
        if (wereAdded) {
            Theme.setButton(
                Theme.ButtonState.DISABLED_BARE, binding.addRemoveProductButton,
                binding.addRemoveProductButton
            )
            binding.addRemoveProductButton.text = context.getString(R.string.remove)
        } else {
            Theme.setButton(
                Theme.ButtonState.ENABLED,
                binding.addRemoveProductButton,
                binding.addRemoveProductButton
            )
            binding.addRemoveProductButton.text =
                context.getString(
                    if (presentationMode == AddProductsFoldersFragment.PresentationMode.POSTING_LTK)
                        R.string.add_product
                    else R.string.copy_link
                )
        }
    }

    /**
     * Only an addition shows a popup, and a removal stays silent.
     */
    private fun showAdded(wasAdded: Boolean) {
        if (wasAdded) {
            val added = context.getString(R.string.added)
            val lifeCycleActivity = lifeCycleDelegate.lifeCycleActivity
            PopupDialogWithCheckmarkAndText(added).show(
                millisToShow = 500L,
                manager = lifeCycleActivity.supportFragmentManager,
                msg = added,
                scope = lifeCycleActivity.lifecycleScope
            )
        }
    }

    /**
     * Must be called before the row's click handlers run. Both the bottom sheet and the copy
     * coroutine read this lateinit field, which throws if it was never set.
     */
    fun setDelegates(lifecycleDelegate: LifeCycleDelegate) {
        this.lifeCycleDelegate = lifecycleDelegate
    }

    private fun loadImage(imageUrl: String?) {
        var loaded = false
        val url = RsGlideUrl.getGlideUrl(imageUrl, imageUrl)
        url?.let {
            // loaded depends only on into returning a target. Failures after the request starts
            // are covered by the error drawable, not by the fallback below.
            loaded = RsGlide.load(Glide.with(context), url, null)
                .transition(BitmapTransitionOptions.withCrossFade())
                .placeholder(R.drawable.ltk_image_placeholder)
                .error(NoProductImageDrawable(context))
                .transform(CenterCrop(), RoundedCorners(24))
                .into(binding.productImage) != null
        }
        // Without a usable URL, show the circular "no product image" fallback
        if (!loaded) {
            RsGlide.load(Glide.with(context), R.drawable.ic_no_product_image)
                .centerCrop()
                .dontAnimate()
                .apply(RequestOptions.circleCropTransform())
                .into(binding.productImage)
        }
    }

    /**
     * Row data plus adapter callbacks. runWhenSelected and isSelected are keyed by adapter
     * position, and mode decides whether the selection icon is shown outside posting.
     */
    class Item(
        val mode: AddProductsSelectorAdapter.Mode,
        val trackingPage: String,
        val favorite: Favorite,
        val product: IPublisherProduct,
        val presentationMode: AddProductsFoldersFragment.PresentationMode,
        val runWhenClicked: () -> Unit,
        val runWhenSelected: (Int) -> Unit,
        val isSelected: (Int) -> Boolean
    )
}
