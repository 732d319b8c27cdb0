/*
 * Builds its view in code: a title and one clickable row per OPTIONS entry. The delegates and
 * query are set only through newInstance; a sheet made another way has none, so a pick merely
 * dismisses it. A pick writes the order to the delegate and starts a fresh load or search, then
 * the sheet closes. Every dismissal is reported to dialogDismissedDelegate.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.enums.FavoriteProductsSortBy
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.SortByDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Lets the user pick the order of the saved products; the list is then reloaded (or, while a
 * search is shown, searched again) in that order.
 */
class FavoriteProductsSortByBottomSheet : BottomSheetDialogFragment() {

    private var sortByDelegate: SortByDelegate? = null
    private var dialogDismissedDelegate: DialogDismissedDelegate? = null
    private var searchQuery: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // Converts 16 dp to pixels, truncated; for example, density 2.625 gives 42.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply { setText(R.string.favorite_products_sort_title); textSize = 18f })
            OPTIONS.forEach { (sortBy, label) ->
                addView(TextView(context).apply {
                    setText(label)
                    textSize = 16f
                    setPadding(0, padding, 0, padding)
                    // Marks the current order; DATE and MOST_RELEVANT have no row, so under them
                    // nothing is marked.
                    isSelected = sortByDelegate?.sortBy == sortBy
                    setOnClickListener { select(sortBy) }
                })
            }
        }
    }

    private fun select(sortBy: FavoriteProductsSortBy) {
        sortByDelegate?.let { delegate ->
            delegate.sortBy = sortBy
            // The order is set before fetching because the fetch reads it. A blank query reloads
            // and any other query searches again, both as a refresh.
            if (searchQuery.isBlank()) delegate.fetchData(true) {} else delegate.fetchSearchData(searchQuery, true)
        }
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reached alike after a pick, a swipe or a back press, always passing false.
        dialogDismissedDelegate?.dialogDismissed(this, false)
    }

    companion object {
        /**
         * Rows appear in this order, each pairing an order with its label resource.
         */
        private val OPTIONS = listOf(
            FavoriteProductsSortBy.DATE_DESCENDING to R.string.favorite_products_sort_recently_added,
            FavoriteProductsSortBy.DATE_UPDATED_DESCENDING to R.string.favorite_products_sort_recently_updated,
            FavoriteProductsSortBy.SALES_FIRST to R.string.favorite_products_sort_sales_first,
        )

        fun newInstance(
            sortByDelegate: SortByDelegate,
            dialogDismissedDelegate: DialogDismissedDelegate,
            searchQuery: String,
        ): FavoriteProductsSortByBottomSheet = FavoriteProductsSortByBottomSheet().apply {
            this.sortByDelegate = sortByDelegate
            this.dialogDismissedDelegate = dialogDismissedDelegate
            this.searchQuery = searchQuery
        }
    }
}
