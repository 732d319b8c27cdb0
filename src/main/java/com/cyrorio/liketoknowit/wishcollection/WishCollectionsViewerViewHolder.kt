/*
 * Binds one row of a collections list: a title, an item count, a share control and up to four
 * product thumbnails, with a sale chevron on thumbnails whose retailer takes part in the current
 * sale. Instances come from Creator, and setDelegates must run before bind or any click, because
 * the click handlers and the lazily obtained view model read both delegates. bind reads the
 * collection plus two parallel lists of image URLs and retailer names, then hands each of four
 * slots to setImage, which loads the picture through loadImage and Glide. Private extension
 * properties at the end look up each child view by id every time they are read.
 */
package com.cyrorio.liketoknowit.wishcollection

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.patcher.AvailableSale
import com.cyrorio.liketoknowit.patcher.model.Sale
import com.cyrorio.liketoknowit.utilities.images.CustomGlideUrl
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.widgets.ProductChevron
import com.cyrorio.liketoknowit.widgets.RsGlideImageView
import com.cyrorio.liketoknowit.wishcollection.api.ShareHash
import com.cyrorio.liketoknowit.wishcollection.collectionsviewer.WishCollectionsViewerViewModel
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishCollectionActionsDelegate
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionPlusTopImages


/**
 * The constructor is private, so rows are built only through Creator; the base class inflates
 * collections_list_item for each one.
 */
class WishCollectionsViewerViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup) : AbstractViewHolder<WishCollectionPlusTopImages>(inflater, parent, R.layout.collections_list_item) {

    /**
     * A lateinit field set by setDelegates; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wishCollectionActionsDelegate: WishCollectionActionsDelegate
    private lateinit var lifeCycleDelegate: LifeCycleDelegate

    /**
     * Rewritten on every bind, and the clickable_area listener reads it only when clicked, so a
     * rebound holder opens the collection it currently shows.
     */
    private lateinit var wishCollectionId: String

    /**
     * Resolved on the first share click, after setDelegates has supplied the fragment.
     * ViewModelProvider returns the same instance for that fragment, so every row hosted by it
     * shares one view model.
     */
    private val wishCollectionsViewerViewModel: WishCollectionsViewerViewModel by lazy {
        val owner = lifeCycleDelegate.getLifeCycleFragment()
        ViewModelProvider(owner).get(WishCollectionsViewerViewModel::class.java)
    }

    /**
     * A null item returns at once, leaving whatever the recycled view last showed, its visibility
     * included.
     */
    override fun bind(item: WishCollectionPlusTopImages?, context: Context) {
        if (item == null)
            return

        val thisASharedCollection = isThisASharedCollection(item.wishCollection)

        // Set on each bind because a reused holder may have been hidden by earlier code.
        itemView.visibility = View.VISIBLE

        wishCollectionId = item.wishCollection.id
        itemView.collection_title.text = item.wishCollection.displayName

        // INVISIBLE, not GONE, keeps the background's space in the layout, so rows line up whether
        // or not they are shared.
        if (thisASharedCollection) {
            itemView.shared_background.visibility = View.VISIBLE
        } else {
            itemView.shared_background.visibility = View.INVISIBLE
        }

        // A null wishesCount counts as 0, which grays the share button and removes its listener
        // below.
        val collectionAmount = item.wishCollection.wishesCount ?: 0

        itemView.clickable_area.setOnClickListener {
            wishCollectionActionsDelegate.disableSharing()
            wishCollectionActionsDelegate.openWishCollectionView(wishCollectionId)
        }

        // An empty id hides both the count and the share button. With a non-empty id and 3 wishes,
        // the count text comes from plurals, and the button turns white on red with a share
        // listener.
        if (wishCollectionId.isNotEmpty()) {
            setShareButtonColor(collectionAmount)
            itemView.share_button.visibility = View.VISIBLE
            itemView.collection_amount.visibility = View.VISIBLE
            itemView.collection_amount.text = getNumberOfItemsPhrase(thisASharedCollection, collectionAmount)

            // Because holders are reused, the else branch clears any listener left from an earlier
            // row, so a zero-item row cannot share another collection.
            if (collectionAmount > 0) {
                itemView.share_button.setOnClickListener {
                    // The hash is read at click time. If it is null, the click hides the button
                    // instead of sharing, and it stays hidden until the next bind sets it VISIBLE
                    // again.
                    val shareHash = item.wishCollection.shareHash
                    if (shareHash != null) {
                        wishCollectionsViewerViewModel.shareCollection(context, item, shareHash, lifeCycleDelegate.getLifeCycleFragment(), wishCollectionId,
                                item.wishCollection.displayName ?: "")
                        // The analytics event is sent only when the new-favorites flag is on and a
                        // share has actually started.
                        if (ABTest.showNewFavoritesTab) {
                            val shareEventUrl = "/page/favorites/my-lists/list-cell/kebab-menu/share-list/start"
                            AmplitudeTrackingManager.favoriteMyListEvent(shareEventUrl, item.wishCollection)
                        }
                    } else {
                        itemView.share_button.visibility = View.GONE
                    }
                }
            } else {
                itemView.share_button.setOnClickListener(null)
            }
        } else {
            itemView.collection_amount.visibility = View.GONE
            itemView.share_button.visibility = View.GONE
        }

        // Stays null when the first URL is empty, so no slot shows a chevron in that case.
        var sale: Sale? = null
        // Only slot 0 is tested, so an empty first URL counts as an empty collection and shows the
        // shutter in place of the image table. Indexes 0 to 3 need at least four entries in both
        // lists, or bind throws IndexOutOfBoundsException.
        if (item.wishCollectionImageUrls[0].isNotEmpty()) {
            itemView.shutter_background.visibility = View.INVISIBLE
            itemView.collection_images.visibility = View.VISIBLE
            // The sale found here is passed to every slot below, so a chevron shows for products
            // from a retailer included in it.
            sale = AvailableSale.getInstance(context).firstSale?.let { Sale.toSale(it, null) }
        } else {
            itemView.shutter_background.visibility = View.VISIBLE
            itemView.collection_images.visibility = View.INVISIBLE
        }

        // image 0
        setImage(itemView.collection_image_0, itemView.chevron_0,
                imageUrl = item.wishCollectionImageUrls[0],
                retailerName = item.wishCollectionRetailerNames[0],
                sale = sale)

        // image 1
        setImage(itemView.collection_image_1, itemView.chevron_1,
                imageUrl = item.wishCollectionImageUrls[1],
                retailerName = item.wishCollectionRetailerNames[1],
                sale = sale)

        // image 2
        setImage(itemView.collection_image_2, itemView.chevron_2,
                imageUrl = item.wishCollectionImageUrls[2],
                retailerName = item.wishCollectionRetailerNames[2],
                sale = sale)

        // image 3
        setImage(itemView.collection_image_3, itemView.chevron_3,
                imageUrl = item.wishCollectionImageUrls[3],
                retailerName = item.wishCollectionRetailerNames[3],
                sale = sale)
    }

    /**
     * The chevron is reset to GONE first so a chevron from an earlier bind cannot linger. It is
     * shown only when the sale is non-null, the retailer name is non-empty, and an included
     * retailer matches it ignoring case; "ACME" matches "acme". An empty URL leaves the slot
     * INVISIBLE so it keeps its table cell. The URL is passed as both loadImage arguments.
     */
    private fun setImage(imageView: RsGlideImageView, chevron: ProductChevron, imageUrl: String, retailerName: String, sale: Sale?) {
        chevron.visibility = View.GONE
        if (imageUrl.isNotEmpty()) {
            imageView.visibility = View.VISIBLE
            loadImage(imageUrl, imageUrl, imageView)
            if (sale != null && retailerName.isNotEmpty()) {
                val found = sale.includedRetailers.any { it.name.equals(retailerName, ignoreCase = true) }
                if (found) {
                    chevron.visibility = View.VISIBLE
                    chevron.sale = sale
                }
            }
        } else {
            imageView.visibility = View.INVISIBLE
        }
    }

    /**
     * Red with white text marks a shareable collection, and light gray with medium gray text marks
     * an empty one. A null context changes nothing.
     */
    private fun setShareButtonColor(collectionAmount: Int) {
        context?.let {
            if (collectionAmount > 0) {
                itemView.share_button.setTextColor(ContextCompat.getColor(it, R.color.white))
                itemView.share_button.setBackgroundColor(ContextCompat.getColor(it, R.color.red))
            } else {
                itemView.share_button.setTextColor(ContextCompat.getColor(it, R.color.medium_gray))
                itemView.share_button.setBackgroundColor(ContextCompat.getColor(it, R.color.light_gray))
            }
        }
    }

    /**
     * The count goes in twice: once to pick the plural form and once as the format argument, so 1
     * uses the singular form and 5 the plural with "5" filled in. Without a context, only the bare
     * number is returned, for example "5".
     */
    private fun getNumberOfItemsPhrase(isThisASharedCollection: Boolean, collectionAmount: Int): String {
        return if (isThisASharedCollection) {
            context?.let {
                it.resources.getQuantityString(R.plurals.products_shared_count, collectionAmount, collectionAmount)
            } ?: collectionAmount.toString()

        } else {
            context?.let {
                it.resources.getQuantityString(R.plurals.products_count, collectionAmount, collectionAmount)
            } ?: collectionAmount.toString()
        }
    }

    /**
     * Decides which plural string and whether the shared background shows.
     */
    private fun isThisASharedCollection(wishCollection: WishCollection): Boolean {
        return ShareHash.isThisSharedWithMe(wishCollection)
    }

    /**
     * Must be called after Creator.create and before bind, since both lateinit delegates are read
     * from bind's click handlers and from the lazy view model.
     */
    internal fun setDelegates(collectionsDelegate: WishCollectionActionsDelegate, lifeCycleDelegate: LifeCycleDelegate) {
        wishCollectionActionsDelegate = collectionsDelegate
        this.lifeCycleDelegate = lifeCycleDelegate
    }

    /**
     * The factory the list uses to build holders, the only way past the private constructor.
     */
    class Creator : ViewHolderCreator<WishCollectionPlusTopImages> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): WishCollectionsViewerViewHolder {
            return WishCollectionsViewerViewHolder(inflater, parent)
        }
    }

    /**
     * A non-empty URL is wrapped with the id in CustomGlideUrl and loaded with a cross-fade,
     * showing the placeholder while loading and NoProductImageDrawable if loading fails. An empty
     * URL loads an empty string so that only the placeholder shows.
     */
    private fun loadImage(productImageUrl: String, productId: String, imageView: RsGlideImageView) {
        if (productImageUrl.isEmpty()) {
            Glide.with(context!!)
                    .load("")
                    .placeholder(R.drawable.collection_single_image_placeholder)
                    .into(imageView)
        } else {
            val productImageGlideUrl = CustomGlideUrl(productImageUrl, productId)
            RsGlide
                    .load(Glide.with(context!!), productImageGlideUrl, null)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .centerCrop()
                    .placeholder(R.drawable.collection_single_image_placeholder)
                    .error(NoProductImageDrawable(context!!))
                    .dontTransform()
                    .into(imageView)
        }
    }


}

// The views of collections_list_item that the kotlinx.android.synthetic import gave, looked up by id
private val android.view.View.collections_list_item: androidx.cardview.widget.CardView get() = findViewById(com.cyrorio.liketoknowit.R.id.collections_list_item)
/**
 * Each of these properties runs findViewById on the row's view every time it is read, so bind
 * repeats the lookup at each use instead of keeping the result.
 */
private val android.view.View.chevron_0: com.cyrorio.liketoknowit.widgets.ProductChevron get() = findViewById(com.cyrorio.liketoknowit.R.id.chevron_0)
private val android.view.View.chevron_1: com.cyrorio.liketoknowit.widgets.ProductChevron get() = findViewById(com.cyrorio.liketoknowit.R.id.chevron_1)
private val android.view.View.chevron_2: com.cyrorio.liketoknowit.widgets.ProductChevron get() = findViewById(com.cyrorio.liketoknowit.R.id.chevron_2)
private val android.view.View.chevron_3: com.cyrorio.liketoknowit.widgets.ProductChevron get() = findViewById(com.cyrorio.liketoknowit.R.id.chevron_3)
private val android.view.View.clickable_area: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(com.cyrorio.liketoknowit.R.id.clickable_area)
private val android.view.View.collection_amount: android.widget.TextView get() = findViewById(com.cyrorio.liketoknowit.R.id.collection_amount)
private val android.view.View.collection_image_0: com.cyrorio.liketoknowit.widgets.RsGlideImageView get() = findViewById(com.cyrorio.liketoknowit.R.id.collection_image_0)
private val android.view.View.collection_image_1: com.cyrorio.liketoknowit.widgets.RsGlideImageView get() = findViewById(com.cyrorio.liketoknowit.R.id.collection_image_1)
private val android.view.View.collection_image_2: com.cyrorio.liketoknowit.widgets.RsGlideImageView get() = findViewById(com.cyrorio.liketoknowit.R.id.collection_image_2)
private val android.view.View.collection_image_3: com.cyrorio.liketoknowit.widgets.RsGlideImageView get() = findViewById(com.cyrorio.liketoknowit.R.id.collection_image_3)
private val android.view.View.collection_images: android.widget.TableLayout get() = findViewById(com.cyrorio.liketoknowit.R.id.collection_images)
private val android.view.View.collection_title: android.widget.TextView get() = findViewById(com.cyrorio.liketoknowit.R.id.collection_title)
private val android.view.View.share_button: android.widget.TextView get() = findViewById(com.cyrorio.liketoknowit.R.id.share_button)
private val android.view.View.shared_background: android.widget.ImageView get() = findViewById(com.cyrorio.liketoknowit.R.id.shared_background)
private val android.view.View.shutter_background: android.widget.ImageView get() = findViewById(com.cyrorio.liketoknowit.R.id.shutter_background)
