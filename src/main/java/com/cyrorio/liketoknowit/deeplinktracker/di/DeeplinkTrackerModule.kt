/*
 * Registers a single DeeplinkTracker with Koin, so every screen that injects it shares the same
 * instance and its journey state.
 */
package com.cyrorio.liketoknowit.deeplinktracker.di

import com.cyrorio.liketoknowit.deeplinktracker.DeeplinkTracker
import org.koin.dsl.module

/**
 * The deep-link journey tracker; one per app, as a journey spans screens.
 */
val deeplinkTrackerModule = module {
    single { DeeplinkTracker() }
}
