/*
 * Registers the three performance view models with Koin, each built with the Application from
 * androidApplication(), so one instance of each lives for the whole Koin container and every
 * inject gets that same object.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance.di

import com.cyrorio.liketoknowit.publisher_flow.performance.PerformanceLtkViewModel
import com.cyrorio.liketoknowit.publisher_flow.performance.PerformanceProductViewModel
import com.cyrorio.liketoknowit.publisher_flow.performance.PerformanceViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

/**
 * Koin module of the creator's performance screens. The view models are singles: each is shared
 * by a screen and the adapters and view holders that inject it.
 */
val performanceModule = module {
    single { PerformanceViewModel(androidApplication()) }
    single { PerformanceLtkViewModel(androidApplication()) }
    single { PerformanceProductViewModel(androidApplication()) }
}
