/*
 * Registers with Koin one shared SearchPublishersHelper built on the app context, and a new
 * SearchPublishersViewModel each time one is requested, built on the Application from the graph.
 */
package com.cyrorio.liketoknowit.search.searchinfluencers.di

import android.app.Application
import com.cyrorio.liketoknowit.search.searchinfluencers.SearchPublishersHelper
import com.cyrorio.liketoknowit.search.searchinfluencers.SearchPublishersViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Creator search: the API helper the publishers repository searches with, and its view model.
 */
val searchPublishersModule = module {
    single { SearchPublishersHelper(androidContext()) }
    factory { SearchPublishersViewModel(get<Application>()) }
}
