/*
 * Callbacks that a flow invokes on its screen to show or hide the spinner and to report changes in
 * refreshing state.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.delegates

/**
 * A screen that shows a loading spinner while the add-products and posting flows work for it.
 */
interface LoadingDelegate {
    fun showLoadingSpinner()
    fun hideLoadingSpinner()
    fun onRefreshingStateChanged(isRefreshing: Boolean)
}
