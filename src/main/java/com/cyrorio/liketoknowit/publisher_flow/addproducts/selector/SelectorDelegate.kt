/*
 * One-call hook asking a selector's list to rebind all of its rows.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.selector

/**
 * A product selector whose list is refreshed when the picked products change elsewhere.
 */
interface SelectorDelegate {
    fun notifyDataSetChanged()
}
