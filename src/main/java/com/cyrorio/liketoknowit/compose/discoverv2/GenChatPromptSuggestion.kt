package com.cyrorio.liketoknowit.compose.discoverv2

/** The Gen Chat prompt suggestions that the V2 Discover entry module shows. */
typealias GenChatPromptSuggestion = com.cyrorio.liketoknowit.compose.genchat.consumer.domain.GenChatPromptSuggestion
