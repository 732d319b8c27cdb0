/*
 * Koin wiring for the product card: the fetcher and the repository are app-wide singletons, while
 * each request for the view model builds a new one.
 */
package com.cyrorio.liketoknowit.productcard.di

import android.app.Application
import com.cyrorio.liketoknowit.productcard.ProductDetailsRepository
import com.cyrorio.liketoknowit.productcard.api.ProductDetailsFetcher
import com.cyrorio.liketoknowit.productcard.model.ProductCardViewModel
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.api.RecentlyShoppedProductFetcher
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The product card: product details, prices and the checkout service.
 */
val productCardModule = module {
    single { ProductDetailsFetcher(androidContext()) }
    // Koin fails at runtime unless RecentlyShoppedProductFetcher is defined in a loaded module.
    single { ProductDetailsRepository(get<ProductDetailsFetcher>(), get<RecentlyShoppedProductFetcher>()) }
    factory { ProductCardViewModel(get<Application>()) }
}
