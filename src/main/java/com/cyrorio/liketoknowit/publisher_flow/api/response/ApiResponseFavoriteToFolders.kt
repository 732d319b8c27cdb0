package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The favorite as saved after adding it or changing its folders.
 */
class ApiResponseFavoriteToFolders(
    @SerializedName("favorite") var favorite: Favorite? = null
) : Serializable
