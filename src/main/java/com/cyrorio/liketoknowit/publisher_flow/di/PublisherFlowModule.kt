/*
 * Registers the publisher flow's repositories, API helpers and view models with Koin, each as a
 * lazily created single instance that callers resolve by type.
 */
package com.cyrorio.liketoknowit.publisher_flow.di

import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.publisher_flow.algolia.AlgoliaRepository
import com.cyrorio.liketoknowit.publisher_flow.algolia.RetailerProductRepository
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.RetailerProductsApiHelper
import com.cyrorio.liketoknowit.publisher_flow.api.LtkWebApiHelper
import com.cyrorio.liketoknowit.publisher_flow.api.PubV1ApiHelper
import com.cyrorio.liketoknowit.publisher_flow.api.PubV2ApiHelper
import com.cyrorio.liketoknowit.publisher_flow.api.PublisherApiHelper
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.linkninja.LinkNinjaViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val publisherFlowModule = module {
    single { AlgoliaRepository() }
    // Declaration order does not matter, because get() resolves the argument by type only when
    // this instance is first requested.
    single { RetailerProductRepository(get()) }
    // Each argument is resolved by its parameter type, so every one needs a matching loaded
    // definition.
    single { PublisherFlowRepository(get(), get(), get(), get(), get(), get()) }
    // androidContext() fails unless a context was given when Koin started.
    single { PubV1ApiHelper(androidContext()) }
    single { PubV2ApiHelper(androidContext()) }
    single { LtkWebApiHelper(androidContext()) }
    single { PublisherApiHelper(androidContext()) }
    single { RetailerProductsApiHelper(androidContext())}
    // As singles, these view models share one instance and its state with every requester.
    single { DraftDataViewModel() }
    single { LinkNinjaViewModel() }
}
