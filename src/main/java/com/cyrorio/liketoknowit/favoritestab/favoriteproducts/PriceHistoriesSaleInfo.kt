/*
 * Builds the price text, savings label and background tint for one favorite product row. Every
 * method branches on isAPriceDrop. On a drop, the prices and currency come from the item's
 * priceHistory value, and the percent comes from the wish. Otherwise, the product's local price is
 * shown when it is above zero, with the price history's current price as the fallback. Nothing is
 * cached, so each call reads the item's current values.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import androidx.core.content.ContextCompat
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions.nullIf
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.utilities.StringUtils
import kotlin.math.abs

class PriceHistoriesSaleInfo(val item: FavoriteProductsItem.Item) {

    /**
     * A drop needs a negative percent change and a known previous price; a rise does not count.
     */
    fun isAPriceDrop(): Boolean = (item.wish?.pricePercentChange ?: 0.0) < 0.0 && item.wish?.previousPrice != null

    fun getSavings(): String {
        return if (isAPriceDrop()) {
            // Example: a pricePercentChange of -0.257 gives abs 0.257, which times 100 is 25.7,
            // truncated by toInt to 25, so the label is formatted with "25%".
            RsApplication.appContext.getString(R.string.you_save_x, "${(abs(item.wish?.pricePercentChange ?: 0.0) * 100).toInt()}%")
        } else
            ""
    }

    fun getBackgroundTint(): Int {
        // Returns a color resource id, not a resolved color value.
        return if (isAPriceDrop()) R.color.runway_system_red_100 else R.color.runway_base_white
    }

    fun getFormattedPrice(): SpannableStringBuilder {
        return if (isAPriceDrop()){
            // Missing history prices become 0.0 and a missing currency becomes "USD". The shown
            // old price comes from priceHistory, while the drop test checked the wish's
            // previousPrice.
            val price1 = StringUtils.formatCurrency(item.priceHistory.value?.previousPrice ?: 0.0, item.priceHistory.value?.currency ?: "USD")
            // Old and new prices are joined by exactly one space, and the span offsets below
            // depend on that single separator.
            val price2 = "$price1 ${StringUtils.formatCurrency(item.priceHistory.value?.currentPrice ?: 0.0, item.priceHistory.value?.currency?: "USD")}"
            val formattedText = SpannableStringBuilder(price2)
            // Old price is struck through and dimmed; the new price after the space is shown in red
            formattedText.setSpan(StrikethroughSpan(), 0, price1?.length ?: 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            formattedText.setSpan(ForegroundColorSpan(ContextCompat.getColor(RsApplication.appContext, R.color.runway_text_color_text_weak)), 0, price1?.length ?: 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The red span starts one past price1 to skip the space. Example: "$50.00 $40.00" has
            // price1 length 6, so red covers indices 7 to 13.
            formattedText.setSpan(ForegroundColorSpan(ContextCompat.getColor(RsApplication.appContext, R.color.runway_system_red_500)), (price1?.length ?: 0) + 1, price2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            formattedText
        } else
            SpannableStringBuilder(item.wish?.product?.productDetails?.localPrice.nullIf { (it ?: 0.0) <= 0.0 }?.let {
                // This runs only when nullIf leaves localPrice non-null after its lambda flags
                // null or non-positive values. Flagged prices fall back to the price history's
                // current price.
                StringUtils.formatCurrency(item.wish?.product?.productDetails!!)
            } ?: StringUtils.formatCurrency(item.priceHistory.value?.currentPrice ?: 0.0, item.priceHistory.value?.currency ?: "USD"))
    }

    fun getFormattedCurrentPrice(): SpannableStringBuilder {
        return if (isAPriceDrop()) {
            // On a drop, only the new price is returned, with no spans.
            SpannableStringBuilder(StringUtils.formatCurrency(item.priceHistory.value?.currentPrice ?: 0.0, item.priceHistory.value?.currency ?: "USD"))
        } else {
            SpannableStringBuilder(item.wish?.product?.productDetails?.localPrice.nullIf { (it ?: 0.0) <= 0.0 }?.let {
                StringUtils.formatCurrency(item.wish?.product?.productDetails!!)
            } ?: StringUtils.formatCurrency(item.priceHistory.value?.currentPrice ?: 0.0, item.priceHistory.value?.currency ?: "USD"))
        }
    }

    fun getFormattedPreviousPrice(): SpannableStringBuilder {
        return if (isAPriceDrop()){
            var price1 = StringUtils.formatCurrency(item.priceHistory.value?.previousPrice ?: 0.0, item.priceHistory.value?.currency ?: "USD")
            val formattedText = SpannableStringBuilder(price1)
            // Strikes through the old price like the first part of getFormattedPrice, but without
            // the dimming color.
            formattedText.setSpan(StrikethroughSpan(), 0, price1?.length ?: 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            formattedText
        } else
            SpannableStringBuilder(item.wish?.product?.productDetails?.localPrice.nullIf { (it ?: 0.0) <= 0.0 }?.let {
                // With no drop, the "previous" price uses the same expression as the current
                // price, so both getters yield the same text.
                StringUtils.formatCurrency(item.wish?.product?.productDetails!!)
            } ?: StringUtils.formatCurrency(item.priceHistory.value?.currentPrice ?: 0.0, item.priceHistory.value?.currency ?: "USD"))
    }
}
