/*
 * Lists the four categories that ChatMessage.messageType chooses between.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

enum class ChatMessageType {
    TEXT, IMAGE, VIDEO, LINK
}
