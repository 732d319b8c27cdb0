/*
 * Holds a favorites folder read by Gson. setFavorites picks the favorite whose id equals
 * mostRecentFavoriteId; if there is none, mRecentFavorite stays an empty Favorite.
 * mFolderFavorites is not filled here.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Folder (
    @SerializedName("datetime_created") var datetimeCreated: String = "",
    @SerializedName("favorite_count") var favoriteCount: Int = 0,
    @SerializedName("id") var id: String = "",
    @SerializedName("most_recent_favorite_id") var mostRecentFavoriteId: String = "",
    @SerializedName("name") var name: String = "",
    @SerializedName("rs_account_id") var rsAccountId: Int = 0,
    @SerializedName("rs_user_id") var rsUserId: Int = 0) : Serializable {

    var mRecentFavorite: Favorite = Favorite()
    var mFolderFavorites: List<Favorite> = listOf()

    fun setFavorites(favorites: List<Favorite>) {
        // The IDs are compared as exact strings and the first match wins. A list without a match
        // leaves the previous value in place.
        favorites.find { it.id == mostRecentFavoriteId }?.let {
            mRecentFavorite = it
        }
    }
}
