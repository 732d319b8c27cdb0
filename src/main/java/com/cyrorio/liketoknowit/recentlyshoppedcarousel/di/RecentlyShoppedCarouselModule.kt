/*
 * Registers the recently shopped classes with Koin as singletons, so every screen that injects the
 * view model gets the same instance and the same list.
 */
package com.cyrorio.liketoknowit.recentlyshoppedcarousel.di

import android.app.Application
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.RecentlyShoppedProductsViewModel
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.RecentlyShoppedRepository
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.api.RecentlyShoppedProductFetcher
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The recently shopped row: one shared list of the products the user went to retailers for.
 */
val recentlyShoppedCarousel = module {
    single { RecentlyShoppedProductFetcher(androidContext()) }
    single { RecentlyShoppedRepository() }
    // Koin resolves get<Application>() from its graph the first time the view model is requested.
    single { RecentlyShoppedProductsViewModel(get<Application>()) }
}
