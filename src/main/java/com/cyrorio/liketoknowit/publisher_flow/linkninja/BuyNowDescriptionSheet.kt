/*
 * Bottom sheet whose whole content is a TextView built in code, padded on every side and showing
 * one description string.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyrorio.liketoknowit.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Explains the price shown for a product found on a retailer's site: it is what the shopper pays
 * when buying the product through the app.
 */
class BuyNowDescriptionSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // 24 dp converted to pixels and truncated; for example, density 2.0 gives 48 px and
        // density 1.5 gives 36 px.
        val padding = (24 * resources.displayMetrics.density).toInt()
        return TextView(inflater.context).apply {
            setPadding(padding, padding, padding, padding)
            text = getString(R.string.pub_buy_now_description)
        }
    }

    companion object {
        /**
         * No arguments are needed, since the text comes from resources.
         */
        fun newInstance() = BuyNowDescriptionSheet()
    }
}
