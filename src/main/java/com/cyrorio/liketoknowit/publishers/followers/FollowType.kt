/*
 * Follow kinds whose Gson names and toString text are both lowercase.
 */
package com.cyrorio.liketoknowit.publishers.followers

import com.google.gson.annotations.SerializedName

enum class FollowType {
    @SerializedName("user")
    USER {
        // Lowercases the constant name, so USER prints as "user", matching its SerializedName.
        override fun toString(): String {
            return super.toString().lowercase()
        }
    },

    @SerializedName("auto")
    AUTO {
        override fun toString(): String {
            return super.toString().lowercase()
        }
    }
}
