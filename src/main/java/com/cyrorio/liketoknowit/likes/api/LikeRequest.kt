package com.cyrorio.liketoknowit.likes.api

import com.google.gson.annotations.SerializedName

/**
 * Body that likes one LTK.
 */
class LikeRequest(@field:SerializedName("ltk_id") val ltkId: String)
