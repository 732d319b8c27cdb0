/*
 * Passes the fixed create-message error text to the caller's callback.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

internal fun reportCreateMessageFailure(onFailure: (String) -> Unit) {
    onFailure("Unable to create message")
}
