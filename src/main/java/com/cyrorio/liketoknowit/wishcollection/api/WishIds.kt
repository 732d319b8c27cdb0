package com.cyrorio.liketoknowit.wishcollection.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Body that adds wishes to a list.
 */
class WishIds(@field:SerializedName("wish_ids") val wishIds: List<String>) : Serializable
