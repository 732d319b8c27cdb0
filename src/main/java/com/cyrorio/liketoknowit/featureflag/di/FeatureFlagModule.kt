/*
 * Registers Koin singletons for RecommendationRepository, the PublishersFetcher it needs and
 * ABTest, each created once and shared.
 */
package com.cyrorio.liketoknowit.featureflag.di

import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.featureflag.repository.RecommendationRepository
import com.cyrorio.liketoknowit.publishers.api.PublishersFetcher
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val featureFlagModule = module {
    
    // Recommendation Repository
    single {
        // get() resolves the PublishersFetcher below at first request, so declaration order here
        // does not matter.
        RecommendationRepository(
            publishersFetcher = get(),
        )
    }
    
    // Publishers API (used by RecommendationRepository)
    single {
        PublishersFetcher(
            context = androidContext(),
        )
    }

    single {
        ABTest
    }
}
