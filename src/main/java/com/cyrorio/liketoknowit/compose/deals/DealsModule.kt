/*
 * Koin module that builds a new DealsViewModel with the Android application on each request.
 */
package com.cyrorio.liketoknowit.compose.deals

import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val dealsModule = module {
    factory<DealsViewModel> { DealsViewModel(androidApplication()) }
}
