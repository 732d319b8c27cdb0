/*
 * The fields are mutable, so a payload can be filled step by step before it is serialized.
 */
package com.cyrorio.liketoknowit.bukimi.createpostpayload

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * What the web app asks the native posting flow to prefill: the post to edit, the creators to
 * mention and a message to show once the flow opens. Every field may be absent.
 */
@Serializable
data class BukimiCreatePostPayload(
    var postId: String? = null,
    var mentions: List<Mention>? = null,
    var toast: Toast? = null
) {
    /**
     * The default Json leaves out fields still at their null defaults, so a payload with only
     * postId "42" gives {"postId":"42"}.
     */
    fun toJsonString(): String = Json.encodeToString(this)
}
