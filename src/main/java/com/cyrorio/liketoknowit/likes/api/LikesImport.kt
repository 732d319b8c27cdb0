/*
 * Gson fills this record in both the start answer and the status answer of a likes import; the
 * count and the id array keep their 0 and empty defaults when the response leaves them out.
 */
package com.cyrorio.liketoknowit.likes.api

import com.google.gson.annotations.SerializedName

/**
 * An import of the user's Instagram likes: its state ("complete" when done) and the creators
 * found, to follow.
 */
class LikesImport {
    @JvmField
    @SerializedName("id")
    var id: String? = null

    @JvmField
    @SerializedName("status")
    var status: String? = null

    @JvmField
    @SerializedName("publisher_count")
    var publisherCount: Int = 0

    @JvmField
    @SerializedName("profile_ids")
    var profileIds: Array<String> = emptyArray()
}
