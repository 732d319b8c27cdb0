/*
 * Koin bindings for likes; each is a single, so every injection gets the same instance, created on
 * first use.
 */
package com.cyrorio.liketoknowit.likes.di

import android.app.Application
import com.cyrorio.liketoknowit.consumerlists.ConsumerListsSavedPostsLoader
import com.cyrorio.liketoknowit.likes.LikesRepository
import com.cyrorio.liketoknowit.likes.api.LikesApiHelper
import com.cyrorio.liketoknowit.likes.api.LikesFetcher
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Likes (saved posts): one repository, one save cache and one likes view model for the whole app,
 * so a save made on one screen shows on every other.
 */
val likesModule = module {
    single { LikesRepository() }
    single { LikesFetcher(androidContext()) }
    single { LikesApiHelper(androidContext()) }
    single { ConsumerListsSavedPostsLoader() }
    single { PostSavesCache() }
    // The view model takes the Application from the graph and, as a single, outlives every screen.
    single { LikesViewModel(get<Application>()) }
}
