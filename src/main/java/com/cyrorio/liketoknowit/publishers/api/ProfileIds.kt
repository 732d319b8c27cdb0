/*
 * Serialized under the JSON key ids; empty by default, and the second constructor wraps a single
 * id.
 */
package com.cyrorio.liketoknowit.publishers.api

import com.google.gson.annotations.SerializedName

/**
 * Profile ids, as the creator search answers them and as creators are asked for by id.
 */
class ProfileIds(@SerializedName("ids") var ids: Array<String> = emptyArray()) {
    constructor(id: String) : this(arrayOf(id))
}
