/*
 * Turns a user's lists response, with lists under body or at the root, into one DTO whose lists
 * are never null.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.annotations.SerializedName

/** Accept lists at root or under body. */
data class GetListsForUserResponseEnvelope(
    @SerializedName("body") val body: GetListsForUserResponseDto? = null,
    @SerializedName("lists") val lists: List<ConsumerListDto>? = null
) {
    fun unwrap(): GetListsForUserResponseDto {
        val fromBody = body?.lists
        val fromRoot = lists ?: emptyList()
        // Body lists win only when non-empty; otherwise root lists are used, and an empty list
        // when both are missing or empty.
        val list = when {
            !fromBody.isNullOrEmpty() -> fromBody
            fromRoot.isNotEmpty() -> fromRoot
            else -> emptyList()
        }
        return GetListsForUserResponseDto(lists = list)
    }
}
