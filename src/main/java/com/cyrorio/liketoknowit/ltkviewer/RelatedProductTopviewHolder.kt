/*
 * Binds one related product to the top card of a related-products list: product image, name,
 * price, wish heart, sale block, promo-code button and a "related from" caption with the
 * publisher's display name. bind fills the views and wires the clicks. Most clicks, and every
 * bind, post a RelatedProductActionEvent with a string action on MainBus for other code to handle.
 * setDelegates supplies the lifecycle scope and search IDs that browseProduct uses to report a
 * search conversion. The public set* methods let the owner show or hide the sale block and copy
 * button and fill the sale text after binding.
 */
package com.cyrorio.liketoknowit.ltkviewer

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.discover.ShopNow
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.ltkviewer.event.RelatedProductActionEvent
import com.cyrorio.liketoknowit.productcard.NoSalesLayoutTag
import com.cyrorio.liketoknowit.publisher_flow.algolia.AlgoliaRepository
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.StringUtils
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.utilities.images.CustomGlideUrl
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class RelatedProductTopviewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup) :
    AbstractViewHolder<RelatedProductTopviewHolder.Item>(
        inflater,
        parent,
        R.layout.related_product_card_top_view_holder
    ), KoinComponent  {

    /**
     * Set only through setDelegates; while false, browseProduct never reads lifeCycleScope, so the
     * lateinit scope may stay unset.
     */
    private var fromSearch: Boolean = false
    private lateinit var lifeCycleScope : LifecycleCoroutineScope
    private val algoliaRepository: AlgoliaRepository by inject()
    private var algoliaObjectID = ""
    private var algoliaQueryID = ""

    /**
     * Asks NetworkImageHelper for a URL sized to the screen width, with a null URL passed as an
     * empty string.
     */
    private fun loadImage(imageUrl: String?) {
        val networkImageHelper = NetworkImageHelper.get()
        val productImageUrl = networkImageHelper.getProductImageUrl(imageUrl
            ?: "", UIUtilities.getScreenWidth(itemView.context))

        // No usable URL: Glide loads an empty model so the no-product placeholder is shown.
        if (productImageUrl.isEmpty()) {
            Glide.with(itemView.context)
                .load("")
                .placeholder(R.drawable.ic_no_product_image)
                .into(itemView.product_image)
        } else {
            // The same URL is passed as both CustomGlideUrl arguments. A failed load shows
            // NoProductImageDrawable, and the bitmap is cross-faded in with no transformation.
            RsGlide.load(
                Glide.with(itemView.context),
                CustomGlideUrl(productImageUrl, productImageUrl), null
            )
                .transition(BitmapTransitionOptions.withCrossFade())
                .error(NoProductImageDrawable(itemView.context))
                .dontTransform()
                .into(itemView.product_image)
        }
    }

    /**
     * Every field is read null-safely, so a null item still binds with empty text and the empty
     * heart.
     */
    override fun bind(item: Item?, context: Context) {
        val productImageUrl = item?.product?.imageUrl
        loadImage(productImageUrl)

        itemView.product_image.setOnClickListener {
            browseProduct(item)
        }

        itemView.product_name.text = item?.product?.productDetails?.name

        val saleLayout = itemView.sale_layout as ConstraintLayout
        // Clears any NoSalesLayoutTag left by setSaleVisibility(false) on a recycled holder; the
        // owner sets it again if the sale stays hidden.
        saleLayout.tag = null

        if (item?.product?.isWishedFor == true) {
            itemView.favorite_button.setImageResource(R.drawable.ic_heart_filled_wish_vector)
        } else {
            itemView.favorite_button.setImageResource(R.drawable.ic_heart_empty_wish_vector)
        }

        updatePrice(item?.product)
        itemView.shop_now_button.setOnClickListener{browseProduct(item)}
        itemView.share_button.setOnClickListener{MainBus.sBus.post(
            RelatedProductActionEvent("share")
        )}
        // The icon flips according to isWishedFor as read at click time. The flag itself is not
        // changed here, so a second click shows the same icon again until the item is rebound.
        itemView.favorite_button.setOnClickListener{
            val wished = item?.product?.isWishedFor == true

            if(wished ){
                itemView.favorite_button.setImageResource(R.drawable.ic_heart_empty_wish_vector)
            }else{
                itemView.favorite_button.setImageResource(R.drawable.ic_heart_filled_wish_vector)
            }

            MainBus.sBus.post(
                RelatedProductActionEvent("favorite")
            )

        }

        itemView.promo_code_button.setOnClickListener{
            MainBus.sBus.post(
                RelatedProductActionEvent("copy")
            )
            // Posted so the "copied" styling is applied after the current click handling returns.
            itemView.promo_code_button.post(this::flashCopiedOnPromoCodeButton)
        }


        itemView.commissionable_links_view.text = resources.getText(R.string.commissionable_link)
        itemView.commissionable_links_view.visibility = View.VISIBLE

        itemView.related_styles_from_view.text = "${resources.getText(R.string.related_from)} ${item?.ltkWithPublisher?.publisher?.profile?.displayName}"
        // Only ever switches the caption on; its visibility is not reset to hidden when the flag
        // is false.
        if(item?.isRelatedProductAvailable == true) {
            itemView.related_styles_from_view.visibility = View.VISIBLE
        }


        // Posted on every bind, including rebinds of a recycled holder, so listeners may receive
        // it more than once per card.
        MainBus.sBus.post(
            RelatedProductActionEvent("sale")
        )

    }

    /**
     * Does nothing unless both the publisher wrapper and the product are present; otherwise it
     * pairs them and opens the product through ShopNow.
     */
    private fun browseProduct(item:Item?){
        item?.ltkWithPublisher?.let { ltkWithPublisher ->
            item.product?.let { product ->
                LtkWithProduct(ltkWithPublisher, product).also { ltkWithProduct ->
                    // Report the search conversion before opening the product
                    if(fromSearch) algoliaRepository.convertedObjectIDsAfterSearch(lifeCycleScope, algoliaObjectID, algoliaQueryID)
                    ShopNow().browseProduct(ltkWithProduct, context = itemView.context)
                }
            }
        }
    }

    /**
     * Call before the user can tap the image or shop button when fromSearch is true, because
     * browseProduct then reads the lateinit lifeCycleScope.
     */
    fun setDelegates(lifeCycleDelegate: LifeCycleDelegate, fromSearch:Boolean, algoliaObjectID: String, algoliaQueryID: String){
        lifeCycleScope = lifeCycleDelegate.viewLifeCycleOwner.lifecycleScope
        this.fromSearch = fromSearch
        this.algoliaObjectID = algoliaObjectID
        this.algoliaQueryID = algoliaQueryID
    }

    /**
     * Shows the "copied" text, background and colours, then restores them after 2000 ms. A second
     * tap within that window queues another reset.
     */
    private fun flashCopiedOnPromoCodeButton() {
        itemView.promo_code_button.text = resources.getString(R.string.copied)
        itemView.promo_code_button.background = ResourcesCompat.getDrawable(
            resources,
            R.drawable.sale_button_copied_background,
            context.theme
        )
        itemView.promo_code_button.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.date_time_header_background
            )
        )

        // The reset uses a plain background colour rather than the drawable that was swapped in
        // above.
        itemView.promo_code_button.postDelayed({
            itemView.promo_code_button.text = resources.getString(R.string.copy_code)
            itemView.promo_code_button.setBackgroundColor(
                ContextCompat.getColor(context, R.color.date_time_header_background)
            )
            itemView.promo_code_button.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.date_time_font_color
                )
            )
        }, 2000)
    }

    /**
     * The tag marks the layout as having no sale. bind clears it, so it must be set again after
     * each bind.
     */
    fun setSaleVisibility(visible: Boolean) {
        if(visible){
            itemView.sale_layout.visibility = View.VISIBLE
            itemView.sale_layout.tag = null
        }else{
            itemView.sale_layout.visibility = View.GONE
            itemView.sale_layout.tag = NoSalesLayoutTag()
        }
    }

    fun setCopyButtonVisibility(visible: Boolean) {
        if(visible){
            itemView.promo_code_button.visibility = View.VISIBLE
        }else{
            itemView.promo_code_button.visibility = View.GONE
        }
    }

    /**
     * Ellipsizing is switched on for titles over 20 characters and descriptions over 79. It is
     * never switched back off for shorter text later bound to the same views.
     */
    fun setSaleTitle(title: String, description:String){
        itemView.sale_name.text = title
        if(title.length>20){
            itemView.sale_name.ellipsize = TextUtils.TruncateAt.END
        }
        itemView.sale_desc.text = description
        if(description.length>79){
            itemView.sale_desc.ellipsize = TextUtils.TruncateAt.END
        }
    }

    /**
     * A product without details returns early. A price below one cent, including the 0.0 default
     * for null, leaves the price text untouched. For example, 0.005 is skipped while 12.5 is
     * formatted by StringUtils.formatCurrency.
     */
    private fun updatePrice(item: Product?) {
        if (item?.productDetails == null) {
            return
        }
        val price = item.productDetails?.price ?: 0.0
        if (price >= .01) {
            itemView.product_price.text = StringUtils.formatCurrency(item.productDetails?.price ?: 0.0)
        }
    }

    /**
     * Always resets to the empty heart, whatever the product's isWishedFor flag is.
     */
    fun refreshFavoriteButton() {
        itemView.favorite_button.setImageResource(R.drawable.ic_heart_empty_wish_vector)
    }

    /**
     * The holder's constructor is private, so this creator is how list code builds new instances.
     */
    class Creator : ViewHolderCreator<Item> {

	    override fun create(inflater: LayoutInflater, parent: ViewGroup): RelatedProductTopviewHolder {
		    return RelatedProductTopviewHolder(inflater, parent)
	    }
    }

	/**
	 * Plain mutable holder for what bind reads: the product, its publisher wrapper, and whether
	 * the "related from" caption should be shown.
	 */
	class Item
	    (var product: Product?, var ltkWithPublisher: LtkWithPublisher?, var isRelatedProductAvailable: Boolean)


}

// The views of related_product_card_top_view_holder that the kotlinx.android.synthetic import gave, looked up by id
private val android.view.View.commissionable_links_view: android.widget.TextView get() = findViewById(com.cyrorio.liketoknowit.R.id.commissionable_links_view)
/**
 * Each accessor calls findViewById on every access instead of caching the result.
 */
private val android.view.View.favorite_button: android.widget.ImageView get() = findViewById(com.cyrorio.liketoknowit.R.id.favorite_button)
private val android.view.View.product_image: com.cyrorio.liketoknowit.widgets.RsGlideImageView get() = findViewById(com.cyrorio.liketoknowit.R.id.product_image)
private val android.view.View.product_name: android.widget.TextView get() = findViewById(com.cyrorio.liketoknowit.R.id.product_name)
private val android.view.View.product_price: android.widget.TextView get() = findViewById(com.cyrorio.liketoknowit.R.id.product_price)
private val android.view.View.promo_code_button: android.widget.TextView get() = findViewById(com.cyrorio.liketoknowit.R.id.promo_code_button)
private val android.view.View.related_styles_from_view: android.widget.TextView get() = findViewById(com.cyrorio.liketoknowit.R.id.related_styles_from_view)
private val android.view.View.sale_desc: android.widget.TextView get() = findViewById(com.cyrorio.liketoknowit.R.id.sale_desc)
private val android.view.View.sale_layout: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(com.cyrorio.liketoknowit.R.id.sale_layout)
private val android.view.View.sale_name: android.widget.TextView get() = findViewById(com.cyrorio.liketoknowit.R.id.sale_name)
private val android.view.View.share_button: android.widget.ImageView get() = findViewById(com.cyrorio.liketoknowit.R.id.share_button)
private val android.view.View.shop_now_button: android.widget.TextView get() = findViewById(com.cyrorio.liketoknowit.R.id.shop_now_button)
