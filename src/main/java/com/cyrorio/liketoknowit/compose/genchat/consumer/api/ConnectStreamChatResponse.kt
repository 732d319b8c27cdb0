/*
 * One frame from the chat stream, carrying up to three event slots.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

import com.google.gson.annotations.SerializedName

/**
 * Each slot stays null when the frame lacks that key, so readers must check which slots are set.
 */
data class ConnectStreamChatResponse(
    @SerializedName("message")
    val message: ConnectStreamEvent? = null,
    @SerializedName("step")
    val step: ConnectStreamEvent? = null,
    @SerializedName("control")
    val control: ConnectStreamEvent? = null,
)
