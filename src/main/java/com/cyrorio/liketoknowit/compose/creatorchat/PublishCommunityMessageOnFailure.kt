/*
 * Passes an exception's message to onFailure, or fallback text if null.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

fun publishCommunityMessageOnFailure(onFailure: (String) -> Unit, e: Exception) {
    onFailure(e.message ?: "Unable to send message")
}
