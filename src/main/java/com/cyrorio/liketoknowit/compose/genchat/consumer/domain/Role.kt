/*
 * Message author kinds: each MessageContent subclass fixes its role to exactly one of these.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.domain

enum class Role {
    USER,
    ASSISTANT,
    SYSTEM
}
