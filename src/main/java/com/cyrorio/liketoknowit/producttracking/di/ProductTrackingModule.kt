/*
 * Provides one app-wide TrackingRepository with its own default OkHttpClient.
 */
package com.cyrorio.liketoknowit.producttracking.di

import com.cyrorio.liketoknowit.producttracking.api.TrackingRepository
import org.koin.dsl.module

/**
 * Retailer impression pixels.
 */
val productTrackingModule = module {
    single { TrackingRepository() }
}
