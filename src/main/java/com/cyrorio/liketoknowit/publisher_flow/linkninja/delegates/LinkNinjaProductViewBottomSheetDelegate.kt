/*
 * Callbacks from the training screens back to the product sheet: handleBack when a screen closes,
 * and addToFolder with a callback run when done.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja.delegates

import com.cyrorio.liketoknowit.publisher_flow.api.response.Folder

/**
 * The product sheet of a product found on a retailer's site.
 */
interface LinkNinjaProductViewBottomSheetDelegate {
    fun handleBack()
    fun addToFolder(folder: Folder, runWhenDone: () -> Unit)
}
