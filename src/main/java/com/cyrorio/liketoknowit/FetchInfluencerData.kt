/*
 * Fetches influencer data from the publisher-flow repository and observes the result on the
 * activity's lifecycle. Each response updates the terms-of-service state. A success records
 * whether terms were agreed, on both the activity and the current user. An unsigned-TOS error
 * marks acceptance pending, captures the HTTP response headers and shows the terms dialog once.
 * Both the null-fetch path and every observed response end the coordinator's fetch before calling
 * runWhenDone.
 */
package com.cyrorio.liketoknowit

import androidx.lifecycle.Observer
import com.cyrorio.liketoknowit.account.InfluencerData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.error.ApiHttpException
import com.cyrorio.liketoknowit.publisher_flow.InfluencerTosAcceptanceCoordinator
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches the influencer data and updates the terms acceptance state.
 * [runWhenDone] receives whether the terms dialog is showing.
 */
fun HomeActivity.fetchInfluencerData(
    scope: CoroutineScope,
    runWhenDone: (Boolean) -> Unit
) {
    val fetchInfluencerData = this.publisherFlowRepository.fetchInfluencerData(scope)
    // A null result means nothing will be observed, so the fetch is ended and false is reported at
    // once.
    if (fetchInfluencerData == null) {
        InfluencerTosAcceptanceCoordinator.endInfluencerFetch()
        runWhenDone(false)
        return
    }
    // The handler runs on each emission, so runWhenDone can be called more than once.
    fetchInfluencerData.observe(this, Observer { influencerDataApiResponse ->
        handleInfluencerResponse(this, runWhenDone, influencerDataApiResponse)
    })
}

private fun handleInfluencerResponse(
    activity: HomeActivity,
    runWhenDone: (Boolean) -> Unit,
    influencerDataApiResponse: ApiResponse<InfluencerData?>?
) {
    InfluencerTosAcceptanceCoordinator.endInfluencerFetch()
    if (influencerDataApiResponse != null && influencerDataApiResponse.isSuccessful && influencerDataApiResponse.data != null) {
        val agreedTos = influencerDataApiResponse.data?.agreedTos
        // Terms count as accepted only when agreedTos is non-null and non-empty; an empty value
        // gives false.
        activity.publisherAcceptedTerms = !(agreedTos == null || agreedTos.isEmpty())
        activity.currentUser?.influencerData = influencerDataApiResponse.data
        if (!agreedTos.isNullOrEmpty()) {
            InfluencerTosAcceptanceCoordinator.clearUnsignedTosPending()
        }
    } else {
        // A null response, a missing apiError or any non-TOS error leaves the terms state
        // untouched.
        influencerDataApiResponse?.apiError?.let { apiError ->
            if (apiError.apiException?.isUnsignedTOS == true) {
                InfluencerTosAcceptanceCoordinator.markUnsignedTosPending()
                (apiError.apiException as? ApiHttpException)?.response?.headers()?.let { headers ->
                    InfluencerTosAcceptanceCoordinator.captureFromApiResponseHeaders(headers)
                }
                // This guard stops a repeated emission from opening a second dialog.
                if (!activity.showingTermsDialog) {
                    activity.showingTermsDialog = true
                    HomeActivity.showTermsDialog(activity, activity)
                }
            }
        }
    }

    // The flag may already be true from an earlier emission, even when this response succeeded.
    runWhenDone(activity.showingTermsDialog)
}
