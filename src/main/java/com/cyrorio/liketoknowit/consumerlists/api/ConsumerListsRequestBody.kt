package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

/** Generic request envelope `{"body": ...}`. */
@Deprecated("Use inner request DTOs directly on ConsumerListsKtorApi")
data class ConsumerListsRequestBody<T>(
    @SerializedName("body") val body: T,
)
