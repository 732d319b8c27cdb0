package com.cyrorio.liketoknowit.auth

/**
 * Sealed interface representing all possible user-facing states in the auth flow.
 */
sealed interface AuthFlowState {
    data object EmailEntry : AuthFlowState
    data object Auth0InProgress : AuthFlowState
    data object PolicyConsent : AuthFlowState
    data object NavigatingToOnboard : AuthFlowState
    data object NavigatingToHome : AuthFlowState
    /**
     * The only state that carries data. The others are singletons compared by identity.
     */
    data class Error(val message: String) : AuthFlowState
}
