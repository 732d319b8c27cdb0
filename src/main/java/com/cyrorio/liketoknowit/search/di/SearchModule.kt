/*
 * Koin singletons, both created on first request, the helper before the repository that needs it.
 * The repository's AppDatabase comes from another module.
 */
package com.cyrorio.liketoknowit.search.di

import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.search.searchproducts.SearchProductsHelper
import com.cyrorio.liketoknowit.search.searchproducts.SearchProductsRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Product search: the API helper and the repository that also keeps the recent searches.
 */
val searchModule = module {
    single { SearchProductsHelper(androidContext()) }
    single { SearchProductsRepository(get<AppDatabase>(), get<SearchProductsHelper>()) }
}
