/*
 * Provides the app's SharedPreferences through Koin: the default preferences without a qualifier,
 * plus three private files, each opened under its constant's file name and registered with that
 * same name as qualifier.
 */
package com.cyrorio.liketoknowit.app.di

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

const val KEY_USER_PREFS = "com.cyrorio.liketoknowit.account.User"
const val KEY_BADGES_PREFS = "com.cyrorio.liketoknowit.app.Badges"
const val KEY_BADGES_DATA_PREFS = "com.cyrorio.liketoknowit.app.data.Badges"

val sharedPrefsModule = module {

    // Unqualified, so a plain get<SharedPreferences>() resolves to this default file and never to
    // one of the named ones.
    single<SharedPreferences> {
        PreferenceManager.getDefaultSharedPreferences(
            androidContext()
        )
    }

    single(named(KEY_USER_PREFS)) {
        androidContext().getSharedPreferences(KEY_USER_PREFS, Context.MODE_PRIVATE)
    }

    single(named(KEY_BADGES_PREFS)) {
        androidContext().getSharedPreferences(KEY_BADGES_PREFS, Context.MODE_PRIVATE)
    }

    single(named(KEY_BADGES_DATA_PREFS)) {
        androidContext().getSharedPreferences(KEY_BADGES_DATA_PREFS, Context.MODE_PRIVATE)
    }
}
