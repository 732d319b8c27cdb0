/*
 * Koin registers one AppUpdateManager for the app, created on first use from the application
 * context Koin was started with.
 */
package com.cyrorio.liketoknowit.inappupdate.di

import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * In-app updates through Google Play.
 */
val inAppUpdateModule = module {
    single<AppUpdateManager> { AppUpdateManagerFactory.create(androidContext()) }
}
