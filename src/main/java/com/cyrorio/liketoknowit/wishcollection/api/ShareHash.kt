/*
 * Reads wish-collection sharing state and decodes Base64 share hashes into user and collection
 * ids. ShareHash carries the hash under the JSON key collection_hash, and its companion field e
 * keeps the last decode error between calls.
 */
package com.cyrorio.liketoknowit.wishcollection.api

import android.util.Base64

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection

import java.io.Serializable

class ShareHash(@field:SerializedName("collection_hash")
                val collectionHash: String) : Serializable {

    companion object {

        /**
         * True only when both shared ids are set and the shared user is not the current user.
         */
        fun isThisSharedWithMe(wishCollection: WishCollection) : Boolean {
            return when {
                wishCollection.sharedCollectionId.isNullOrEmpty() -> false
                wishCollection.sharedUserId.isNullOrEmpty() -> false
                else -> !isUserIdCurrentUser(wishCollection.sharedUserId)
            }
        }

        fun isUserIdCurrentUser(userId: String?) : Boolean {
            return when {
                // A missing id is treated as the current user.
                userId.isNullOrEmpty() -> true
                else -> userId == User.getCurrentUser()?.userId
            }
        }

        var e: Throwable? = null

        fun getUserIdCollectionIdPair(shareHash: String): Pair<String, String> {
            try {
                val baseResult = Base64.decode(shareHash, Base64.NO_WRAP)
                val decodedString = String(baseResult)
                val splitIndex = decodedString.indexOf(":")

                if (splitIndex >= 0) {
                    // Decoded "c1:u1" gives Pair("u1", "c1"): the text after the first colon is
                    // the user id and the text before it is the collection id.
                    val userId = decodedString.substring(splitIndex + 1)
                    val collectionId = decodedString.substring(0, splitIndex)
                    return Pair(userId, collectionId)
                }
            } catch (e: IndexOutOfBoundsException) {
                this.e = e
            } catch (e: IllegalArgumentException) {
                this.e = e
            }

            if (e != null) {
                throw IllegalStateException("Invalid hash given", e)
            }

            throw IllegalStateException("Invalid hash given")
        }
    }
}
