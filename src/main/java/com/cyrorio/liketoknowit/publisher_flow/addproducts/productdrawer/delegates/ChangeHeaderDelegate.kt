/*
 * Single-method callback with no arguments and no state, implemented by the drawer's owner.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.productdrawer.delegates

/**
 * Updates the header's remove action when the selection changes.
 */
interface ChangeHeaderDelegate {
    fun setRemoveTextColor()
}
