package com.cyrorio.liketoknowit.publisher_flow.api

import com.google.gson.annotations.SerializedName

/**
 * Serialized by Gson as {"favorite_id": ..., "folder_ids": [...]}: the folders a favorite is to
 * be kept in.
 */
class FavoriteToFolders(@SerializedName("favorite_id") val favoriteId: String = "",
                        @SerializedName("folder_ids") val folderIds: Array<String> = emptyArray())
