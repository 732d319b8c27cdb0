/*
 * Wrapper for the status answer; its import defaults to an empty record, so it is never null.
 */
package com.cyrorio.liketoknowit.likes.api

import com.google.gson.annotations.SerializedName

/**
 * The state of a running import of Instagram likes.
 */
class LikesImportDelta {
    @JvmField
    @SerializedName("likes_import")
    var likesImport: LikesImport = LikesImport()
}
