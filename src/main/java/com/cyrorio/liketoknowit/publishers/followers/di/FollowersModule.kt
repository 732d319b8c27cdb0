/*
 * Registers the followers feature with Koin; FollowerViewModel and FollowersViewModel reach the
 * repository through inject(), so none of these factories passes arguments.
 */
package com.cyrorio.liketoknowit.publishers.followers.di

import com.cyrorio.liketoknowit.publishers.followers.FollowerCountCache
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowersViewModel
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * The follow event hub is one instance for the whole app; the followers list view model is made
 * per screen.
 */
val followersModule = module {
    single { FollowerViewModel() }
    // A single instance, so every class that injects the cache gets the same object.
    single { FollowerCountCache() }
    viewModel { FollowersViewModel() }
}
