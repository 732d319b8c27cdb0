/*
 * Data class with one optional payload; both getters only expose it, and both are null when no
 * payload was given.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb.events

import com.cyrorio.liketoknowit.bukimi.createpostpayload.BukimiCreatePostPayload

/**
 * Starts the web posting flow; [postData] is the post the creator web app asked to create or
 * edit, if any.
 */
data class StartWPFEvent(
    val postData: BukimiCreatePostPayload? = null
) {
    /**
     * Same value as postData under another name.
     */
    val bukimiCreatePostPayload: BukimiCreatePostPayload?
        get() = postData

    /** The post to edit, or null to create a new one. */
    val postId: String?
        get() = postData?.postId
}
