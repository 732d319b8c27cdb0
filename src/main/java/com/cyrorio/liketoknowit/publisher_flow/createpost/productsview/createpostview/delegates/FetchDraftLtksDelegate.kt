/*
 * fetchDraftLtks only starts the load and returns nothing.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.productsview.createpostview.delegates

/**
 * Loads the creator's draft posts.
 */
interface FetchDraftLtksDelegate {
    fun fetchDraftLtks()
}
