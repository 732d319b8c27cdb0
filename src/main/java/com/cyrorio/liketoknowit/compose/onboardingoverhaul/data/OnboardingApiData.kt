/*
 * Holds one process-wide onboarding response; the getter lazily creates an empty
 * ApiResponseOnboarding, so reads never return null.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.data

import com.cyrorio.liketoknowit.compose.onboardingoverhaul.api.ApiResponseOnboarding
import timber.log.Timber

object OnboardingApiData {
    var data: ApiResponseOnboarding
        get() {
            if (_data == null) _data = ApiResponseOnboarding()
            return _data!!
        }
        set(value) {
            _data = value
            setMissingHeroImages()
        }

    private var _data: ApiResponseOnboarding? = null

    fun clear() {
        Timber.d("fetchData: OnboardingApiData, clear()")
        // Assigns through the setter, so the post-assignment hook runs as it does for any other
        // write.
        data = ApiResponseOnboarding()
    }


    private fun setMissingHeroImages() {

    }
}
