/*
 * Models one wish list as Gson reads it and as Java serialization stores it, with two-way copying
 * to and from models.WishCollection. displayName and wishesCount have no fields of their own and
 * read and write the server fields, so equals and copy see only those. Properties declared in the
 * body, catalogPreviewProductIds and latestWish, fall outside the data class's equals, hashCode
 * and copy and are not carried by fromKtor or toKtor; cAt and uAt, being transient, are skipped by
 * Gson and by serialization. toKtor sends the raw serverDisplayName, not the name fallback.
 */
package com.cyrorio.liketoknowit.wishcollection.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A user's list of saved products ("wish collection"), the row of the "wish_collection" table.
 * displayName and wishesCount are the values shown; they are kept in the server's fields.
 * cAt and uAt order the cached rows.
 */
data class WishCollection(
    @SerializedName("id") var id: String = "",
    @SerializedName("name") var name: String? = null,
    @SerializedName("display_name") var serverDisplayName: String? = null,
    @SerializedName("wishes_count") var serverWishesCount: Int? = null,
    @SerializedName("share_hash") var shareHash: String? = null,
    @SerializedName("shared_collection_id") var sharedCollectionId: String? = null,
    @SerializedName("shared_user_id") var sharedUserId: String? = null,
    @SerializedName("created_at") var dateCreated: String = "",
    @SerializedName("updated_at") var dateUpdated: String = "",
    @Transient var cAt: Long? = null,
    @Transient var uAt: Long? = null,
) : Serializable {

    /** The name shown for the list: the display name, else the internal name. */
    var displayName: String?
        get() = serverDisplayName ?: name
        set(value) {
            // Setting null brings the name fallback back: with name summer, setting Beach shows
            // Beach, then null shows summer.
            serverDisplayName = value
        }

    var wishesCount: Int?
        get() = serverWishesCount
        set(value) {
            serverWishesCount = value
        }

    /** Up to four catalog product ids whose images preview the list. */
    @SerializedName("catalog_preview_product_ids")
    var catalogPreviewProductIds: List<String> = emptyList()

    /** The wish most recently added to the list; its product's image shows the list. */
    @SerializedName("latest_wish")
    var latestWish: Wish? = null

    /** Copies the fields of the API's [models.WishCollection] into this one; a null source leaves it as it is. */
    fun fromKtor(from: models.WishCollection?): WishCollection = apply {
        // Only non-null sources overwrite; a null id or date becomes an empty string, matching the
        // constructor defaults.
        if (from != null) {
            this.id = from.id ?: ""
            this.name = from.name
            this.serverDisplayName = from.displayName
            this.serverWishesCount = from.wishesCount
            this.shareHash = from.shareHash
            this.sharedCollectionId = from.sharedCollectionId
            this.sharedUserId = from.sharedUserId
            this.dateCreated = from.createdAt ?: ""
            this.dateUpdated = from.updatedAt ?: ""
        }
    }

    /** This list as the API's [models.WishCollection]. */
    fun toKtor(): models.WishCollection = models.WishCollection(
        id = id,
        name = name,
        displayName = serverDisplayName,
        wishesCount = serverWishesCount,
        shareHash = shareHash,
        sharedCollectionId = sharedCollectionId,
        sharedUserId = sharedUserId,
        createdAt = dateCreated,
        updatedAt = dateUpdated,
    )

    companion object {
        // Changing this makes instances serialized before the change fail to deserialize.
        private const val serialVersionUID = 1L
    }
}
