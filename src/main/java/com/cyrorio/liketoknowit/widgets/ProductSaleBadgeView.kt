/*
 * A text view that shows a sale's badge text on the sale's background colour, and is gone when
 * there is no sale, no badge or blank badge text.
 */
package com.cyrorio.liketoknowit.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.cyrorio.liketoknowit.patcher.model.Sale

/**
 * The sale badge of a product: the sale's badge text in its colours. Hidden without a sale or
 * when the sale has no badge.
 */
class ProductSaleBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun setSale(sale: Sale?) {
        if (sale == null || !sale.hasLtkBadge || sale.ltkBadgeText.isBlank()) {
            visibility = View.GONE
            return
        }
        text = sale.ltkBadgeText
        setBackgroundColor(parseSaleColor(sale.backgroundColor))
        // A blank text colour keeps whatever colour the view already had, which on a reused view
        // may be an earlier sale's.
        if (sale.textColor.isNotBlank()) setTextColor(parseSaleColor(sale.textColor))
        visibility = View.VISIBLE
    }
}
