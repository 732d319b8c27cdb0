package com.cyrorio.liketoknowit.collections.api.responses

import com.google.gson.annotations.SerializedName

/**
 * Answer holding one collection.
 */
data class ApiResponseCollection(@SerializedName("collection") var collection: Collection? = null)
