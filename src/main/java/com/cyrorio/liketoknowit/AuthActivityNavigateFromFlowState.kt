/*
 * Sends the activity to home or to onboarding when the flow state asks for it. Any other state,
 * including null, does nothing.
 */
package com.cyrorio.liketoknowit

import androidx.compose.runtime.State

import com.cyrorio.liketoknowit.auth.AuthFlowState

internal fun AuthActivity.navigateFromFlowState(flowState: State<AuthFlowState?>) {
    when (flowState.value) {
        is AuthFlowState.NavigatingToHome -> {
            authFlowViewModel.consumeNavigation()
            startHome()
        }

        is AuthFlowState.NavigatingToOnboard -> {
            authFlowViewModel.consumeNavigation()
            startOnBoarding()
        }

        else -> Unit
    }
}
