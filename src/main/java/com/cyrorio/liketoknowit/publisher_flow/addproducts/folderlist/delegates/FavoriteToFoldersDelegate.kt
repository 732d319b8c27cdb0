/*
 * A single-method callback; the caller passes the item as a Favorite even when it is a product and
 * marks that case with favoriteIsAProduct.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.delegates

import com.cyrorio.liketoknowit.publisher_flow.api.response.Favorite
import com.cyrorio.liketoknowit.publisher_flow.api.response.Folder

/**
 * Saves a favorite (or a product, which is favorited first) into a folder.
 */
interface FavoriteToFoldersDelegate {
    fun saveFavoriteToFolders(favorite: Favorite, folder: Folder, favoriteIsAProduct: Boolean)
}
