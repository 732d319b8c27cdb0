/*
 * Registers one shared PublisherBrazeContentFeeds and a new ActivityViewModel per lookup with
 * Koin.
 */
package com.cyrorio.liketoknowit.compose.activity.viewmodels

import org.koin.dsl.module

val activityModule = module {
    single { PublisherBrazeContentFeeds() }
    factory { ActivityViewModel() }
}
