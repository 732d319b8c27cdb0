/*
 * Models one event from a chat response stream, keeping its type name and its data payload as raw
 * strings. EventType lists the known type names, and fromValue maps a raw type string to the
 * matching constant.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

import com.google.gson.annotations.SerializedName

data class StreamEvent(
    @SerializedName("type") val type: String,
    @SerializedName("data") val data: String,
) {
    /** Canonical `type` values — use with [fromValue] instead of ad-hoc strings. */
    enum class EventType(val value: String) {
        THREAD_CREATED("thread_created"),
        TOOL_CALL_STARTED("tool_call_started"),
        TOOL_CALL_COMPLETED("tool_call_completed"),
        RESPONSE_COMPLETED("response_completed"),
        TEXT_DELTA("text_delta"),
        POST_ID("post_id"),
        CREATOR_ID("creator_id"),
        POST_PRODUCT_ID("post_product_id"),
        CONSUMER_ID("consumer_id"),
        BRAND_PROFILE_ID("brand_profile_id"),
        FOLLOWUP("followup"),
        USER_MESSAGE("user_message"),
        USER_ATTACHMENT("user_attachment"),
        INPUT_GUARDRAIL_TRIPWIRE("input_guardrail_tripwire"),
        TIMEOUT("timeout"),
        RATE_LIMIT_EXCEEDED("rate_limit_exceeded"),
        STREAM_TRUNCATED("stream_truncated"),
        ERROR("error"),
        ;

        companion object {
            /**
             * Compares against every constant in turn. A type string that is unknown or cased
             * differently returns null, so callers must handle unrecognized events.
             */
            fun fromValue(value: String): EventType? = values().find { it.value == value }
        }
    }
}
