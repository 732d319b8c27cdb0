/*
 * Gson wrapper for the one like in a like or unlike answer.
 */
package com.cyrorio.liketoknowit.likes.model

import com.google.gson.annotations.SerializedName

/**
 * Answer to liking (or unliking) an LTK.
 */
class LikeDelta {
    @SerializedName("like")
    var like: Like? = null
}
