/*
 * Open so paged answers inherit the field; Gson also fills superclass fields.
 */
package com.cyrorio.liketoknowit.wishcollection.model

import com.cyrorio.liketoknowit.api.Meta
import com.google.gson.annotations.SerializedName

/**
 * Base of the paged responses: the "meta" block that carries the next-page cursor.
 */
open class WithMeta {
    @SerializedName("meta")
    var meta: Meta? = null
}
