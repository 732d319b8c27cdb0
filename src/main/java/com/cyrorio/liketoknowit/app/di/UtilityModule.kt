/*
 * Declares Koin singletons, each built on first request and then reused. The context-based ones
 * get the Android context that Koin was started with.
 */
package com.cyrorio.liketoknowit.app.di

import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.utilities.ExactSimilarHelper
import com.cyrorio.liketoknowit.utilities.ResourceManager
import com.cyrorio.liketoknowit.utilities.ToastFactory
import common.api.Api
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * App-wide helpers that screens of every area inject: toasts, resources, the Room database, the
 * exact/similar product helper, and the posts API (the one [Api] holds).
 */
val utilityModule = module {
    single { ToastFactory(androidContext()) }
    single { ResourceManager(androidApplication()) }
    single { ExactSimilarHelper }
    single { AppDatabase.getInstance(androidContext()) }
    // Resolves Api from the container, so another module must declare it; its posts service can
    // then be injected on its own.
    single { get<Api>().posts }
}
