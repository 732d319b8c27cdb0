/*
 * Renders the last carousel tile from values the adapter passes to the four-argument bind, not
 * from an LtkWithProduct. Each bind resets text, sale chevron, image and click listener, and
 * onViewRecycled cancels the image load, so a reused holder carries nothing from its previous
 * tile. Instances come only from create, which inflates the layout unattached.
 */
package com.cyrorio.liketoknowit.wishcollection.wish

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.patcher.model.Sale
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.images.CustomGlideUrl
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.widgets.ProductChevron
import common.Sales

/**
 * The trailing tile of a product carousel: the first similar product's image, faded, under the
 * number of similar products ("5+" above five). A tap opens the post the products belong to.
 */
class SimilarProductsCountViewHolder private constructor(itemView: View) :
    AbstractViewHolder<LtkWithProduct>(itemView) {

    private val image: ImageView = itemView.findViewById(R.id.similar_products_image)
    private val count: TextView = itemView.findViewById(R.id.similar_products_count)
    /**
     * Declared non-null, so construction fails if the inflated layout lacks any of these ids.
     */
    private val chevron: ProductChevron = itemView.findViewById(R.id.similar_products_chevron)

    fun bind(productImageUrl: String, similarProductsCount: Int, pub: LtkWithPublisher?, sale: Sales?) {
        // Counts up to five show as is, so 3 gives 3 and 8 gives 5+.
        count.text = if (similarProductsCount <= 5) similarProductsCount.toString() else "5+"
        chevron.sale = sale?.let { Sale.toSale(it, null) }
        if (productImageUrl.isNotEmpty()) {
            RsGlide.load(Glide.with(context), CustomGlideUrl(productImageUrl, productImageUrl), null)
                .centerCrop()
                .placeholder(R.drawable.ltk_image_placeholder)
                .error(R.drawable.ltk_image_placeholder)
                .into(image)
        } else {
            // An empty URL sets the placeholder without starting a Glide request.
            image.setImageResource(R.drawable.ltk_image_placeholder)
        }
        // Without a publisher there is no post to open, so the tile does nothing on tap.
        itemView.setOnClickListener { pub?.let { MainBus.sBus.post(LtkSelectedEvent(it)) } }
    }

    /** Bound through the four-value bind above instead. */
    override fun bind(item: LtkWithProduct?, context: Context) {}

    override fun onViewRecycled() {
        // Clearing cancels any pending load and releases the image before the holder shows another
        // tile.
        Glide.with(context).clear(image)
        super.onViewRecycled()
    }

    companion object {
        /**
         * attachToRoot is false because RecyclerView attaches the item view itself.
         */
        fun create(parent: ViewGroup): SimilarProductsCountViewHolder =
            SimilarProductsCountViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.similar_products_count_view_holder, parent, false)
            )
    }
}
