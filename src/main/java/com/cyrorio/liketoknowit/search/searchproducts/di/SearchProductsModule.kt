/*
 * Koin module that builds the product-search view model, handing it the Android Application
 * instance.
 */
package com.cyrorio.liketoknowit.search.searchproducts.di

import com.cyrorio.liketoknowit.search.searchproducts.SearchProductsViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.core.module.Module
import org.koin.dsl.module

val searchProductsModule: Module = module {
    factory { SearchProductsViewModel(androidApplication()) }
}
