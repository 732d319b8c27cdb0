/*
 * Retrofit interface for the signed policies endpoint. GET reads the user's signed policies and
 * POST sends new ones. Both use the same path and the user's authorization header, and both answer
 * with LiveData of ApiResponse.
 */
package com.cyrorio.liketoknowit.settings.privacysettings

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import common.api.RepoApiConstants
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/** The signed policies of the signed-in user (ClientFactory.policyAcceptanceApiClient). */
interface PolicyAcceptanceApiClient {

    @GET(RepoApiConstants.SIGNED_POLICIES_PATH)
    fun fetchPolicyAcceptance(@Header("Authorization") authorization: String): LiveData<ApiResponse<PolicyAcceptance>>

    @POST(RepoApiConstants.SIGNED_POLICIES_PATH)
    fun updatePolicyAcceptance(
        @Header("Authorization") authorization: String,
        @Body policyAcceptance: PolicyAcceptance
    ): LiveData<ApiResponse<PolicyAcceptance>>
}
