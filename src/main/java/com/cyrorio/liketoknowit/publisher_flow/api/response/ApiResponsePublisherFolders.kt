package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.publisher_flow.api.meta.PublisherMeta
import java.io.Serializable

/**
 * A page of the creator's favorite folders.
 */
class ApiResponsePublisherFolders(
    @SerializedName("folders") var folders: List<Folder> = listOf(),
    @SerializedName("meta") var meta: PublisherMeta = PublisherMeta()
) : Serializable
