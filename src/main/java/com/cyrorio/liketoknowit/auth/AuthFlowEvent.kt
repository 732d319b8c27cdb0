package com.cyrorio.liketoknowit.auth

/**
 * Sealed interface representing all possible events in the auth flow.
 */
sealed interface AuthFlowEvent {
    // Email Entry
    data class StartAuth0(val isSignUp: Boolean) : AuthFlowEvent
    data object ResetToEmailEntry : AuthFlowEvent

    // Auth0 Login
    data class Auth0Completed(val isNewUser: Boolean) : AuthFlowEvent
    /**
     * message carries the failure text through to the flow's handling.
     */
    data class Auth0Failed(val message: String) : AuthFlowEvent
    /**
     * Cancelling is a separate event from failing, so it can be handled without an error message.
     */
    data object Auth0Cancelled : AuthFlowEvent

    // Policy Acceptance
    data object PolicyAccepted : AuthFlowEvent
    data object PolicyDeclined : AuthFlowEvent
}
