/*
 * A single callback; the selector it opens is handed back through returnFragment instead of being
 * returned, and isAllFolder marks an item that stands for every folder.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.delegates

import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.AddProductsSelectorFragment
import com.cyrorio.liketoknowit.publisher_flow.api.response.Folder

/**
 * Opens the products of a folder (or of all folders) in a product selector.
 */
interface ShowProductsDelegate {
    fun showProducts(item: Folder, isAllFolder: Boolean, returnFragment: (AddProductsSelectorFragment) -> Unit)
}
