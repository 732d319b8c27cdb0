/*
 * Registers one BackstackManager with Koin as a single, so every injection of it receives the same
 * shared instance.
 */
package com.cyrorio.liketoknowit.compose.navigation.di

import com.cyrorio.liketoknowit.compose.navigation.backstacks.manager.BackstackManager
import org.koin.dsl.module

val navigationModule = module {
    single { BackstackManager() }
}
