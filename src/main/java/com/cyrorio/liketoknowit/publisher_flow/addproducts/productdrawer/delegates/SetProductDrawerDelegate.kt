/*
 * Callback handed a SelectorDelegate, whose only shown capability is notifyDataSetChanged, when
 * the drawer is set for it.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.productdrawer.delegates

import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.SelectorDelegate

/**
 * Shows the drawer of the products picked so far for the given selector.
 */
interface SetProductDrawerDelegate {
    fun setProductDrawer(delegate: SelectorDelegate)
}
