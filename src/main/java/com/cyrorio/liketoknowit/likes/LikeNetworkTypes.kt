/*
 * Maps a like's network key to a display name; lookups lowercase the input, so INSTAGRAM and
 * Instagram both match.
 */
package com.cyrorio.liketoknowit.likes

/**
 * Names the network a like came from ("liked on Instagram").
 */
object LikeNetworkTypes {
    private val names = mapOf(
        "instagram" to "Instagram",
        "facebook" to "Facebook",
        "pinterest" to "Pinterest",
        "twitter" to "Twitter",
    )

    /** The display name of [network], or "" for an unknown network. */
    fun getNameForLikeNetwork(network: String): String = names[network.lowercase()] ?: ""
}
