/*
 * Stand-in (not the real service): the server stand-in's handlers for the shopper's own things: creator shop and follows, creators tab, consumer profile, favourites, lists, likes, cart, comments, liked-by, collections, matchmaking, blocks.
 * Answers are computed from StandIn.store and from what the app sent.
 */
package server

object PersonalRoutes {
    fun register(s: StandIn) {
    }
}
