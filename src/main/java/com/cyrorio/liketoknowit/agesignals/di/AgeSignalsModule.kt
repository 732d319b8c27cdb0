/*
 * Declares Koin singletons, each built on first request: a Play-backed age signals client made
 * from the Android context Koin started with, and a coordinator that combines that client with an
 * AgeSignalsDecision over an ActivityAgeSignalsEnforcer.
 */
package com.cyrorio.liketoknowit.agesignals.di

import com.cyrorio.liketoknowit.agesignals.ActivityAgeSignalsEnforcer
import com.cyrorio.liketoknowit.agesignals.AgeSignalsCoordinator
import com.cyrorio.liketoknowit.agesignals.AgeSignalsDecision
import com.cyrorio.liketoknowit.agesignals.LtkAgeSignalsClient
import com.cyrorio.liketoknowit.agesignals.PlayAgeSignalsClient
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The Google Play age check: a blocked result shows AgeSignalsBlockActivity.
 */
val ageSignalsModule = module {
    single<LtkAgeSignalsClient> { PlayAgeSignalsClient(AgeSignalsManagerFactory.create(androidContext())) }
    single { AgeSignalsCoordinator(client = get(), decision = AgeSignalsDecision(ActivityAgeSignalsEnforcer())) }
}
