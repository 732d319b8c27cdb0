package com.cyrorio.liketoknowit.compose.discoverv2

/** The Gen Chat prompt suggestions that the V2 Discover entry module shows. */
typealias GenChatPromptSuggestion = com.cyrorio.liketoknowit.compose.genchat.consumer.domain.GenChatPromptSuggestion

/** A suggestion's identity in a list of suggestions: the prompt it sends. */
val GenChatPromptSuggestion.id: String
    get() = promptText

/** The words a suggestion chip shows. */
val GenChatPromptSuggestion.text: String
    get() = displayText
