/*
 * List side of the recent searches, where entries are checked and added by query text and removed
 * by text or by position.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.delegates

/**
 * A list that shows the creator's recent searches.
 */
interface IRecentlySearchedAdapter {
    fun isRecentlySearched(query: String): Boolean
    fun addRecentlySearched(query: String)
    fun removeRecentlySearched(query: String)
    fun removeRecentlySearched(position: Int)
}
