package com.cyrorio.liketoknowit.compose.creatorchat

/**
 * Load comments for a selected chat message row.
 */
fun loadChatMessageComments(viewModel: CreatorChatVM, message: ChatMessage) {
    // Only the message id is passed, so comments load by id.
    viewModel.loadCommentsForMessage(message.id)
}
