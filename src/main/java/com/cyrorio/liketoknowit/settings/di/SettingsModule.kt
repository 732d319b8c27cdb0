/*
 * Koin module that provides the account settings and policy consent repositories and their view
 * models.
 */
package com.cyrorio.liketoknowit.settings.di

import com.cyrorio.liketoknowit.settings.AccountSettingsRepository
import com.cyrorio.liketoknowit.settings.AccountSettingsViewModel
import com.cyrorio.liketoknowit.settings.privacysettings.PolicyAcceptanceRepository
import com.cyrorio.liketoknowit.settings.privacysettings.PolicyAcceptanceViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

/**
 * Account settings and the GDPR policy consent.
 */
val settingsModule = module {
    // Repositories are singles shared by every injection, while view models are factories, so each
    // inject gets a new instance.
    single { AccountSettingsRepository() }
    factory { AccountSettingsViewModel(androidApplication()) }
    single { PolicyAcceptanceRepository() }
    factory { PolicyAcceptanceViewModel() }
}
