/*
 * Maps the server's lowercase state names to constants; READY is the one success and FAILED the
 * one failure, while PENDING and PROCESSING are neither.
 */
package api.media

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Processing state of an uploaded media object.
 */
@Serializable
enum class MediaState {
    @SerialName("pending") PENDING,
    @SerialName("processing") PROCESSING,
    @SerialName("ready") READY,
    @SerialName("failed") FAILED;

    fun isTerminalSuccess(): Boolean = this == READY

    fun isTerminalFailure(): Boolean = this == FAILED
}
