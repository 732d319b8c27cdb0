/*
 * Shows one product-stat row, which is either a date header with earnings or a product with
 * clicks, items sold, commission and an image. bind picks between these two layouts from the
 * item's flags and sets the visibility of both areas every time, so a recycled view never keeps
 * the other layout. Images load through RsGlide and fall back to a local drawable when no URL is
 * available. Taps on the image are throttled per holder with productLastClicked, and each accepted
 * tap runs the item's own callback.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance

import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import applicationstorage.ApplicationStorage
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.PubDualListItemProductLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.advertisers.AdvertiserInfo
import com.cyrorio.liketoknowit.publisher_flow.performance.model.ProductStatModel
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Both construction paths pass a PubDualListItemProductLayoutBinding, which makes the cast in
 * binding hold.
 */
class PerformanceProductViewHolder private constructor(
    private val viewBinding: ViewBinding,
    ) : AbstractViewHolder<ProductStatModel>(viewBinding.root), KoinComponent {

    constructor(inflater: LayoutInflater, parent: ViewGroup) :
        this(PubDualListItemProductLayoutBinding.inflate(inflater, parent, false))

    private val applicationStorage: ApplicationStorage by inject()
    /**
     * The time of the last accepted image tap, counted on the elapsedRealtime clock. It belongs to
     * the holder, so it carries over when the holder is bound to another item.
     */
    @Volatile
    private var productLastClicked: Long = 0

    val binding: PubDualListItemProductLayoutBinding
        get() = viewBinding as PubDualListItemProductLayoutBinding

    /**
     * loadImage is only called with a URL that is not null.
     */
    private fun loadImage(imageUrl: String) {
        val rsGlideUrl = RsGlideUrl.getGlideUrl(imageUrl, imageUrl)
        // If RsGlideUrl gives no URL, glide stays null and the fallback below is used instead.
        val glide = rsGlideUrl?.let {
            RsGlide.load(Glide.with(context), it, null)
                .transition(BitmapTransitionOptions.withCrossFade())
                .placeholder(R.drawable.ltk_image_placeholder)
                .error(R.drawable.ltk_image_placeholder)
                .transform(CenterCrop(), RoundedCorners(24))
                .into(binding.productImage)
        }
        if (glide == null) {
            // Fallback: the no-image drawable, shown with a circle crop and no animation.
            RsGlide.load(Glide.with(context), R.drawable.ic_no_product_image)
                .centerCrop()
                .dontAnimate()
                .apply(RequestOptions.circleCropTransform())
                .into(binding.productImage)
        }
    }

    /**
     * Inflates a fresh binding for each holder; the adapter uses this for product rows.
     */
    class Creator : ViewHolderCreator<ProductStatModel> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): AbstractViewHolder<ProductStatModel> {
            val viewBinding = PubDualListItemProductLayoutBinding.inflate(inflater, parent, false)
            return PerformanceProductViewHolder(viewBinding)
        }
    }

    override fun bind(item: ProductStatModel?, context: Context) {
        // A null item leaves the view exactly as it was.
        if (item == null) return
        if (item.header == true || item.isPlaceholderOnly == true) {
            binding.headerArea.visibility = View.VISIBLE
            binding.productArea.visibility = View.GONE
            // When showSeparator is null, the separator stays hidden.
            if (item.showSeparator == true) {
                binding.blueSeparator.visibility = View.VISIBLE
            } else {
                binding.blueSeparator.visibility = View.GONE
            }
            binding.dateLabel.text = item.dateMillis?.let { PerformanceUtils.getShortFormattedDate(it, context) }
            // This is the first currency-symbol character found in the commission, or "" if the
            // commission has none.
            val currencySymbol = item.commission?.let { PerformanceUtils.getCurrencySymbol(it) }
            // Convert placeholder objects to zero units
            binding.earnedAmount.text = if (item.isPlaceholderOnly == true) {
                "${currencySymbol}0"
            } else {
                "$currencySymbol${item.commission?.let { PerformanceUtils.removeDollar(it) }}"
            }
        } else {
            // Debug option: inflate the counts with fixed extra digits
            val clicksCount = if (applicationStorage.debugConfig.injectAmazonIntoPerformance) {
                PerformanceUtils.parseNumber("${item.clicks}2345")
            } else {
                item.clicks
            }
            val salesCount = if (applicationStorage.debugConfig.injectAmazonIntoPerformance) {
                PerformanceUtils.parseNumber("${item.sales}23455")
            } else {
                item.sales
            }

            binding.headerArea.visibility = View.GONE
            binding.productArea.visibility = View.VISIBLE
            binding.productClicksAmount.text = clicksCount?.let { PerformanceUtils.formatNumber(it) }
            // A salesDisplay that is not blank takes priority over the formatted count.
            binding.productItemsSoldAmount.text = item.salesDisplay.takeIf { !it.isNullOrBlank() } ?: salesCount?.let { PerformanceUtils.formatNumber(it) }
            val currencySymbol = item.commission?.let { PerformanceUtils.getCurrencySymbol(it) }
            // For example, a commission of "$12.50" gives the symbol "$" followed by "12.50",
            // which reads "$12.50".
            binding.productCommissionAmount.text = "$currencySymbol${item.commission?.let { PerformanceUtils.removeDollar(it) }}"
            // Use a different image for amazon
            if (item.advertiser?.let { AdvertiserInfo.isAmazon(it) } == true) {
                binding.productImage.setImageResource(R.drawable.rs_image)
            } else {
                // This asks for a thumbnail IMAGE_WIDTH (140) wide; with no heroImage it falls
                // back to the no-image drawable.
                val imageUrl = item.heroImage?.let { NetworkImageHelper.getProductThumbnailImageUrl(it, IMAGE_WIDTH) }
                if (imageUrl != null) {
                    loadImage(imageUrl)
                } else {
                    RsGlide.load(Glide.with(context), R.drawable.ic_no_product_image)
                        .centerCrop()
                        .dontAnimate()
                        .apply(RequestOptions.circleCropTransform())
                        .into(binding.productImage)
                }
            }

            // A new listener is set on each bind, so a tap always runs the callback of the item
            // bound last.
            binding.productImage.setOnClickListener {
                // Taps are throttled to one per 2000 ms. For example, a tap at 10,000 ms runs, one
                // at 11,500 ms is ignored, and one at 12,001 ms runs again. elapsedRealtime does
                // not change when the wall clock is adjusted.
                if (SystemClock.elapsedRealtime() > (productLastClicked + 2000)) {
                    productLastClicked = SystemClock.elapsedRealtime()
                    item.runOnProductClicked.invoke()
                }
            }
        }
    }

    companion object {
        private const val IMAGE_WIDTH = 140
    }
}
