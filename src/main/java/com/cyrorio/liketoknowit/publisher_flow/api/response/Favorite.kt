/*
 * Holds a favorite read by Gson and later links it to objects loaded elsewhere. setProduct and
 * setFolders look up matches in lists the caller passes in, and they keep the current product or
 * folders when nothing matches. Until they are called, product is an empty FavoriteProduct and
 * folders is empty.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.publisher_flow.algolia.model.AlgoliaProduct
import com.cyrorio.liketoknowit.publisher_flow.model.FavoriteProduct
import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct
import common.extensions.KotlinExtensions.getStrippedLegacyId
import common.extensions.KotlinExtensions.getUnstrippedLegacyId
import common.extensions.KotlinExtensions.nullIfBlank
import java.io.Serializable

class Favorite(
    @SerializedName("id") var id: String = "",
    @SerializedName("rs_user_id") var rsUserId: Int = -1,
    @SerializedName("rs_account_id") var rsAccountId: Int = -1,
    @SerializedName("datetime_created") var datetimeCreated: String = "",
    @SerializedName("product_id") var productId: String = "",
    @SerializedName("folder_ids") var folderIds: List<String> = listOf()
) : Serializable {

    private var _product: IPublisherProduct = FavoriteProduct()
    var product: IPublisherProduct
        get() = _product
        set(value) {
            _product = value
        }

    private var _folders = listOf<Folder>()
    val folders: List<Folder>
        get() = _folders

    // Picks the product from the list whose legacy ID matches this favorite's product ID.
    fun setProduct(list: List<IPublisherProduct?>) {
        // Both sides are normalised with getUnstrippedLegacyId before the comparison. Null entries
        // fail both type checks, and the first match wins.
        productId.getUnstrippedLegacyId().let { legacyId ->
            list.find {
                (it is FavoriteProduct && it.productId.getUnstrippedLegacyId().eq(legacyId)) ||
                        (it is AlgoliaProduct && it.objectId.getUnstrippedLegacyId().eq(legacyId))
            }?.let {
                _product = it
            }
        }
    }

    fun setFolders(list: List<Folder>) {
        val folderList = mutableListOf<Folder>()
        // The result follows the order of folderIds. An ID with no matching folder is dropped, and
        // a repeated ID adds the same folder twice.
        folderIds.forEach { fId ->
            list.find { it.id.eq(fId) }?.let { folder ->
                folderList.add(folder)
            }
        }
        // If no ID matches, the previous folders are kept rather than cleared.
        if (folderList.isNotEmpty()) {
            _folders = folderList
        }
    }

    /** Returns the stripped legacy product ID, or null if blank */
    fun productIdForProductsApiRequest(): String? = productId.getStrippedLegacyId().nullIfBlank()
}
