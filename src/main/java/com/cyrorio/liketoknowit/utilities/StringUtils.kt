/*
 * Text helpers: currency formatting that uses the current price when it is positive and the list
 * price otherwise, a whitespace check, and a clickable coloured span for spannable text.
 */
package com.cyrorio.liketoknowit.utilities

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import models.ProductDetails

object StringUtils {

    /** [priceStr] in [currency] for the device locale, e.g. "$12.50"; null for an unknown code. */
    @JvmStatic
    fun formatCurrency(priceStr: Double, currency: String = "USD"): String? = try {
        // The device locale decides symbol position and separators, and the currency decides its
        // symbol and digits; the code is uppercased, so "usd" works too.
        NumberFormat.getCurrencyInstance(Locale.getDefault()).apply {
            this.currency = Currency.getInstance(currency.uppercase(Locale.US))
        }.format(priceStr)
    } catch (e: IllegalArgumentException) {
        // Currency.getInstance throws this exception for an unknown code.
        null
    }

    /** The current price of [details] in its currency; null when it has no price. */
    @JvmStatic
    fun formatCurrency(details: ProductDetails?): String? {
        // Example: currentPrice 0.0 with price 20.0 formats 20.0; null details, or no price at
        // all, give null.
        val price = details?.currentPrice?.takeIf { it > 0.0 } ?: details?.price ?: return null
        return formatCurrency(price, details?.currency ?: "USD")
    }

    @JvmStatic
    fun formatCurrency(details: com.cyrorio.liketoknowit.wishcollection.model.ProductDetails?): String? {
        // Applies the same rule to the wish collection's ProductDetails type.
        val price = details?.currentPrice?.takeIf { it > 0.0 } ?: details?.price ?: return null
        return formatCurrency(price, details?.currency ?: "USD")
    }

    /** True when [text] contains a whitespace character. */
    @JvmStatic
    fun hasTextSpace(text: String?): Boolean = text?.any { it.isWhitespace() } == true

    /** Makes [start]..[end] of [builder] clickable, coloured [colorRes] and without underline. */
    @JvmStatic
    fun applyClickableStyle(
        builder: SpannableStringBuilder,
        start: Int,
        end: Int,
        listener: View.OnClickListener?,
        @ColorRes colorRes: Int,
        context: Context,
    ) {
        // The colour is resolved once, when the span is made.
        val color = ContextCompat.getColor(context, colorRes)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span; with a null
        // listener, a tap does nothing.
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener?.onClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = false
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
