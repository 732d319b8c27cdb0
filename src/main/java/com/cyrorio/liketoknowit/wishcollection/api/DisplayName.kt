package com.cyrorio.liketoknowit.wishcollection.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Body that names (or renames) a list.
 */
class DisplayName(@field:SerializedName("display_name") val displayName: String) : Serializable
