/*
 * Koin singletons for LTK data. LtksFetcher and ActivityFeedFetcher are built from the Android
 * context, and LtksRepository is assembled from them plus the database, publisher, likes and
 * follower dependencies. Every type requested with get must be declared in some Koin module, or
 * resolving the repository fails at run time.
 */
package com.cyrorio.liketoknowit.discover.di

import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.api.LtksFetcher
import com.cyrorio.liketoknowit.feed.api.ActivityFeedFetcher
import com.cyrorio.liketoknowit.likes.LikesRepository
import com.cyrorio.liketoknowit.likes.api.LikesFetcher
import com.cyrorio.liketoknowit.publishers.api.PublishersFetcher
import com.cyrorio.liketoknowit.publishers.followers.FollowersRepository
import com.cyrorio.liketoknowit.publishers.followers.api.FollowersFetcher
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * LTKs (posts): the repository every feed and viewer reads them through, and its fetchers.
 */
val discoverModule = module {
    single { LtksFetcher(androidContext()) }
    single { ActivityFeedFetcher(androidContext()) }
    single {
        // Arguments are positional: the database first, then five fetchers, then the likes and
        // followers repositories.
        LtksRepository(
            get<AppDatabase>(),
            get<ActivityFeedFetcher>(),
            get<PublishersFetcher>(),
            get<LtksFetcher>(),
            get<LikesFetcher>(),
            get<FollowersFetcher>(),
            get<LikesRepository>(),
            get<FollowersRepository>(),
        )
    }
}
