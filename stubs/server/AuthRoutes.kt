/*
 * Stand-in (not the real service): the server stand-in's handlers for the Auth0 tenant's sign-in (discovery, authorize, token, password reset), the start's calls and the home screen's feed.
 * Answers are computed from StandIn.store and from what the app sent.
 */
package server

object AuthRoutes {
    fun register(s: StandIn) {
    }
}
