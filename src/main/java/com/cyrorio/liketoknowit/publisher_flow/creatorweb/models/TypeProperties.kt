/*
 * Holds mime_type, width and height, each typed Any? so Gson accepts any JSON value there.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb.models

import com.google.gson.annotations.SerializedName

data class TypeProperties(

    @field:SerializedName("mime_type")
    var mimeType: Any? = null,

    @field:SerializedName("width")
    var width: Any? = null,

    @field:SerializedName("height")
    var height: Any? = null
)
