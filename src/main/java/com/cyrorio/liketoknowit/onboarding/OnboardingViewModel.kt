/*
 * Saves onboarding profile info through the recommendation repository and forwards the outcome
 * into the view model's result for its observers.
 */
package com.cyrorio.liketoknowit.onboarding

import android.app.Application

import androidx.lifecycle.viewModelScope

import com.cyrorio.liketoknowit.app.RsViewModel
import com.cyrorio.liketoknowit.featureflag.repository.RecommendationRepository
import com.cyrorio.liketoknowit.onboarding.models.OnboardingProfileInfo
import com.cyrorio.liketoknowit.onboarding.models.RecommendationProfileResponse

import org.koin.core.component.KoinComponent

class OnboardingViewModel(application: Application) : RsViewModel<RecommendationProfileResponse>(application), KoinComponent {

    /**
     * Fetched from Koin's root scope on first use; SYNCHRONIZED makes concurrent first calls share
     * a single lookup.
     */
    private val mRecommendationRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().scopeRegistry.rootScope.get<RecommendationRepository>() }

    fun saveOnboardingInfo(info: OnboardingProfileInfo) {
        val data = mRecommendationRepository.saveOnboardingProfileInfo(info,viewModelScope)
        // Only the first emission of data is forwarded, because the source is removed before its
        // value is posted.
        result.addSource(data) { onboardingProfileInfo ->
            result.removeSource(data)
            result.postValue(onboardingProfileInfo)
        }
    }

}
