/*
 * Gson request body for productToFolders, serialized as product_id and folder_ids, with empty
 * defaults.
 */
package com.cyrorio.liketoknowit.publisher_flow.api

import com.google.gson.annotations.SerializedName

class ProductToFolders(@SerializedName("product_id") val productId: String = "",
                       @SerializedName("folder_ids") val folderIds: Array<String> = emptyArray())
