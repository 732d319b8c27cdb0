/*
 * Recent-search keeper that works with an IRecentlySearchedAdapter; the lookup accepts a null
 * adapter, but removal by position needs the query, the position and a non-null adapter.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.delegates

/**
 * Keeps the creator's recent searches: in the shown list and in the database.
 */
interface RecentlySearchedDelegate {
    fun isRecentlySearched(query: String, adapter: IRecentlySearchedAdapter?): Boolean
    fun addRecentlySearched(query: String)
    fun removeRecentlySearched(query: String)
    fun removeRecentlySearched(query: String, position: Int, adapter: IRecentlySearchedAdapter)
}
