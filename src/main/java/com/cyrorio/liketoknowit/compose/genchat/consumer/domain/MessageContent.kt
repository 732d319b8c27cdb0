package com.cyrorio.liketoknowit.compose.genchat.consumer.domain

/**
 * Each subclass fixes its role, so a message's role always matches its content type.
 */
sealed class MessageContent {
    abstract val role: Role

    /** User message containing user text input. */
    data class User(val content: UserMessageContent) : MessageContent() {
        /**
         * Role is a constant body property, so it stays out of data class equals and copy.
         */
        override val role: Role = Role.USER
    }

    /** Assistant response message. */
    data class Assistant(val content: AssistantMessageContent) : MessageContent() {
        override val role: Role = Role.ASSISTANT
    }

    /** System message for error/status display in the conversation. */
    data class System(val content: SystemMessageContent) : MessageContent() {
        override val role: Role = Role.SYSTEM
    }
}
