/*
 * Decides whether a failed media upload gets another attempt.
 */
package com.cyrorio.liketoknowit.publisher_flow.upload

object MediaUploadRetryPolicy {
    fun shouldRetry(category: MediaUploadErrorCategory, attempt: Int, maxAttempts: Int): Boolean {
        // With maxAttempts 3, only attempts 0 and 1 retry.
        return category.retryable && attempt < maxAttempts - 1
    }
}
