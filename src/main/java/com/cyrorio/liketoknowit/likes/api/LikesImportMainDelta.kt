/*
 * Wrapper for the start answer; unlike the status wrapper, its import is null when the response
 * has none.
 */
package com.cyrorio.liketoknowit.likes.api

import com.google.gson.annotations.SerializedName

/**
 * Answer to starting an import of Instagram likes.
 */
class LikesImportMainDelta {
    @JvmField
    @SerializedName("likes_import")
    var likesImport: LikesImport? = null
}
