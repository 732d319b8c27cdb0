/*
 * Extends the slop-detecting scroll listener for the folders list. Every scroll hides the
 * keyboard. When the base class asks for more data, the listener starts the adapter's loading
 * state and asks the fragment's data request for the next page.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.AddProductsSelectorAdapter
import com.cyrorio.liketoknowit.utilities.ListenerWithSlopDetection
import com.cyrorio.liketoknowit.utilities.UIUtilities

class AddProductsFoldersScrollListener(
    manager: RecyclerView.LayoutManager,
    private val context: Context,
    private val fragment: AddProductsFoldersFragment,
    adapter: AddProductsFoldersAdapter): ListenerWithSlopDetection<AddProductsFoldersAdapter>(manager, adapter, context) {

    override fun onScrolled() {
        UIUtilities.hideSoftInputForView(context)
    }

    override fun onFetchMoreData() {
        fragment.adapter.startLoading()

        fragment.dataRequestDelegate.next()
    }

    override fun shouldFetchMoreData(): Boolean {
        // Paging stays off while the adapter shows recent searches, even when the request reports
        // more data.
        return !fragment.adapter.recentSearches && fragment.dataRequestDelegate.isThereMoreData()
    }
}
