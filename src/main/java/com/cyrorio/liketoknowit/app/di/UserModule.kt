/*
 * Registers one shared UserRepository. Each of the five get() calls resolves a constructor
 * argument by its parameter type.
 */
package com.cyrorio.liketoknowit.app.di

import com.cyrorio.liketoknowit.account.UserRepository
import org.koin.dsl.module

/**
 * The signed-in user's repository; its parts come from accountModule and settingsModule.
 */
val userModule = module {
    single { UserRepository(get(), get(), get(), get(), get()) }
}
