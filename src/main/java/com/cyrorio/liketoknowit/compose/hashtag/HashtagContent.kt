/*
 * Turns Presentation Service hashtag modules into hashtag view models and renders a view model as
 * a composable. The fetch function requests the v1_hashtags page with a delimiter, locale and
 * cache setting taken from feature flags. It builds one HashtagVM per module that carries hashtag
 * options and replaces the shared hashtagVMs list with them. It then returns a separate copy of
 * the results. build chooses a composable by the view model's subtype.
 */
package com.cyrorio.liketoknowit.compose.hashtag

import androidx.compose.runtime.Composable
import co.touchlab.stately.collections.ConcurrentMutableList
import com.cyrorio.liketoknowit.compose.hashtag.hashtagpill.HashtagPillComposable
import com.cyrorio.liketoknowit.compose.hashtag.hashtagpill.viewmodel.HashtagVM
import com.cyrorio.liketoknowit.compose.hashtag.viewmodels.BaseHashtagVM
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import models.presentationservice.PresentationServicePage
import models.presentationservice.optiontypes.PresentationServiceOptionsHashtag
import org.koin.core.component.KoinComponent
import timber.log.Timber

object HashtagContent: KoinComponent {
    /**
     * Shared by all callers; each successful fetch replaces its whole contents.
     */
    val hashtagVMs = ConcurrentMutableList<BaseHashtagVM>()

    @Composable
    fun build(state: BaseHashtagVM) {
        // Only HashtagVM has a composable here, so any other subtype emits nothing.
        when (state) {
            is HashtagVM -> HashtagPillComposable(state)
        }
    }


    /**
     * The countryCode default is read from the feature flag on every call that omits it.
     */
    suspend fun returnHashtagVMFromPresentationService(hashtagVersion: String, countryCode: String = IsFeatureFlag.returnLocaleFromFeatureFlag()): List<BaseHashtagVM> {
        val stitchFixComponentsPage = PresentationServicePage()

        val delimiter = IsFeatureFlag.returnDelimiterFeatureFlags(
            delimiterPrefix = ",",
            nestedValues = true,
            experiments = listOf("treatment1")
        )
        val cacheIt = IsFeatureFlag.useNetworkCache()

        val psResponse = stitchFixComponentsPage.fetch(
            page = "v1_hashtags",
            version = hashtagVersion,
            featureFlagsString = delimiter,
            locale = countryCode,
            useCacheFeatureFlag = cacheIt
        )
        Timber.d("Hashtag Modules: ${psResponse.toJsonString()}")

        val hashtagComposables: MutableList<BaseHashtagVM> = mutableListOf()

        psResponse?.modules?.forEach { module ->
            module.optionsObject.let { options ->
                when (options) {
                    is PresentationServiceOptionsHashtag -> {
                        // Created with an empty title, an empty link and a no-op callback, then
                        // handed the module's options through fromPresentationObject.
                        val product = HashtagVM(title = "", link = "") {}
                        product.fromPresentationObject(options)
                        hashtagComposables.add(product)
                    }
                }
            }
        }

        // Clear and addAll are separate calls, so a reader can briefly see an empty list between
        // them.
        hashtagVMs.clear()
        hashtagVMs.addAll(hashtagComposables)


        if (hashtagComposables.isEmpty()) {
            Timber.d("HashtagContent: No Presentation Service Hashtag Returned")
        }

        // Returns a new list, so callers never hold the local list.
        return hashtagComposables.toMutableList()
    }

}
