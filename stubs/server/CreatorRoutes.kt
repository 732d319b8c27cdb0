/*
 * Stand-in (not the real service): the server stand-in's handlers for the creator's tools: posting and uploads, analytics, creator profile edit, collabs, creator chat, Gen Chat.
 * Answers are computed from StandIn.store and from what the app sent.
 */
package server

object CreatorRoutes {
    fun register(s: StandIn) {
    }
}
