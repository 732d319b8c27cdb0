/*
 * Stand-in (not the real service): the server stand-in's handlers for account, settings, policies, onboarding, notifications, deep links and short links, push.
 * Answers are computed from StandIn.store and from what the app sent.
 */
package server

object AccountRoutes {
    fun register(s: StandIn) {
    }
}
