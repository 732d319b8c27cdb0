/*
 * A single callback without arguments, so the new mode is not passed with it.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.delegates

/**
 * Told when the product list switches mode (e.g. into selecting items to edit).
 */
interface ModeChangeDelegate {
    fun newMode()
}
