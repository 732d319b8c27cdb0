/*
 * Wraps the two signed-policies calls in main-thread mediator LiveData. Each method returns at
 * once and posts an error when no user is signed in. Otherwise it forwards the first server
 * response and, on success, updates the current user with it. The read ties its LiveData to the
 * caller's scope and the update ties it to the app's main scope. Nothing is cached between calls.
 */
package com.cyrorio.liketoknowit.settings.privacysettings

import android.content.Context
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import common.CoroutineScope as AppCoroutineScope
import kotlinx.coroutines.CoroutineScope
import org.koin.java.KoinJavaComponent

/**
 * Reads and records the user's acceptance of the policies on the server, and keeps the answer in
 * the current user.
 */
class PolicyAcceptanceRepository {

    /** The signed policies of the signed-in user; an error without a signed-in user. */
    fun policyAcceptance(lifeCycleScope: CoroutineScope): LiveData<ApiResponse<PolicyAcceptance>> {
        val result = MainThreadMediatorLiveData<ApiResponse<PolicyAcceptance>>(lifeCycleScope)
        val authorization = User.currentUser?.authToken?.authorization
        if (authorization == null) {
            // Without an authorization no request is made, and the posted error carries
            // NOT_SIGNED_IN.
            result.postValue(ApiResponse.error(ApiError(NOT_SIGNED_IN)))
            return result
        }
        val source = ClientFactory.policyAcceptanceApiClient.fetchPolicyAcceptance(authorization)
        result.addSource(source) { response ->
            result.removeSource(source)
            // The user is only updated from a successful response with a body. A null response is
            // posted as an error with no ApiError.
            if (response != null && response.isSuccessful && response.data != null) {
                User.currentUser?.update(response.data)
            }
            result.postValue(response ?: ApiResponse.error(null))
        }
        return result
    }

    /** Records on the server that the user accepted all policies. */
    fun updatePolicyAcceptance(): LiveData<ApiResponse<PolicyAcceptance>> {
        val result = MainThreadMediatorLiveData<ApiResponse<PolicyAcceptance>>(AppCoroutineScope.mainScope)
        val authorization = User.currentUser?.authToken?.authorization
        if (authorization == null) {
            result.postValue(ApiResponse.error(ApiError(NOT_SIGNED_IN)))
            return result
        }
        // The request always marks the cookie, privacy and terms of service policies as accepted
        // together.
        val accepted = PolicyAcceptance(SignedPolicies(cookiePolicy = true, privacyPolicy = true, termsOfService = true))
        val source = ClientFactory.policyAcceptanceApiClient.updatePolicyAcceptance(authorization, accepted)
        result.addSource(source) { response ->
            result.removeSource(source)
            if (response != null && response.isSuccessful) {
                // A successful response without a body still updates the user, using the
                // acceptance that was sent.
                User.currentUser?.update(response.data ?: accepted)
            }
            result.postValue(response ?: ApiResponse.error(null))
        }
        return result
    }

    companion object {
        private const val NOT_SIGNED_IN = "policy acceptance: no signed-in user"

        @JvmStatic
        fun get(context: Context): PolicyAcceptanceRepository =
            KoinJavaComponent.get(PolicyAcceptanceRepository::class.java)
    }
}
