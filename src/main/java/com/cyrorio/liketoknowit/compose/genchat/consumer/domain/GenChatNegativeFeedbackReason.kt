/*
 * Closed set of negative-feedback reasons: each constant carries a lowercase, underscore-separated
 * string in apiValue instead of relying on its enum name.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.domain

enum class GenChatNegativeFeedbackReason(val apiValue: String) {
    ACCURACY("accuracy"),
    RELEVANCE("relevance"),
    COMPLETENESS("completeness"),
    CLARITY("clarity"),
    SPEED("speed"),
    TONE("tone"),
    FACTUAL_ERROR("factual_error"),
    HELPFULNESS("helpfulness"),
    OTHER("other")
}
