/*
 * Implemented by each list screen so a data request can push pages and toggle the loading
 * indicator without knowing the view.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest

/**
 * The list a data request fills: it shows each page, its loading state and the query typed.
 */
interface IDataRequestAdapter<T> {
    /** Shows [list], replacing what is shown when [clearData] is true, else appending it. */
    fun update(list: T, clearData: Boolean)
    /** How many records are shown. */
    fun numberOfRecs(idx: Int = 0): Int
    fun showLoading()
    fun hideLoading()
    fun searchTextChanged(query: String)
}
