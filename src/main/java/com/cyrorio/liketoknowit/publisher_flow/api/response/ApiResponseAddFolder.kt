package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The folder created by the creator.
 */
class ApiResponseAddFolder(
    @SerializedName("folder") var folder: Folder? = null
) : Serializable
