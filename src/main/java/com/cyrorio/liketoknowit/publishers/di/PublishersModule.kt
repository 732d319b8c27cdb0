/*
 * Declares the publishers feature's Koin bindings. Repositories and API helpers are singletons
 * shared app-wide, while view models are created anew on each request. PublishersRepository's
 * arguments are all resolved from the graph.
 */
package com.cyrorio.liketoknowit.publishers.di

import com.cyrorio.liketoknowit.publishers.LtksByPublisherViewModel
import com.cyrorio.liketoknowit.publishers.PublisherViewModel
import com.cyrorio.liketoknowit.publishers.PublishersRepository
import com.cyrorio.liketoknowit.publishers.RecommendedPublisherItemViewModel
import com.cyrorio.liketoknowit.publishers.RecommendedPublishersViewModel
import com.cyrorio.liketoknowit.publishers.followers.FollowersRepository
import com.cyrorio.liketoknowit.publishers.followers.api.FollowersApiHelper
import com.cyrorio.liketoknowit.publishers.followers.api.FollowersFetcher
import com.cyrorio.liketoknowit.publishers.followers.api.FollowsStatisticsApiHelper
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val publishersModule = module {

    // Each get() is resolved by the type of the matching constructor parameter, so all five types
    // need a binding in a loaded module.
    single { PublishersRepository(get(), get(), get(), get(), get()) }
    single { FollowersRepository(get()) }
    // androidContext() only resolves if startKoin registered an Android context before these
    // singletons are first requested.
    single { FollowersFetcher(androidContext()) }
    single { FollowersApiHelper(androidContext()) }
    single { FollowsStatisticsApiHelper(androidContext()) }

    // A factory gives every injection point its own instance; androidApplication() returns the
    // Application registered with Koin.
    factory { RecommendedPublishersViewModel(androidApplication()) }
    factory { RecommendedPublisherItemViewModel() }
    factory { LtksByPublisherViewModel(androidApplication()) }
    factory { PublisherViewModel(androidApplication()) }

}
