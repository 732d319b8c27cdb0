/*
 * Single entry point through which the search view forwards each query string.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.delegates

/**
 * A screen the search view hands its queries to.
 */
interface SearchProxyDelegate {
    fun searchFor(query: String)
}
