/*
 * Stand-in (not the real service): the server stand-in's handlers for the shopper's browsing: feed, discover, watch, search, post viewer, product card, brands, gift guides, interests, deals.
 * Answers are computed from StandIn.store and from what the app sent.
 */
package server

object BrowseRoutes {
    fun register(s: StandIn) {
    }
}
