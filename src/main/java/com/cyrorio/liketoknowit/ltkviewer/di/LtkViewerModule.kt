/*
 * Koin builds LtkViewerViewModel from the Application on first request and reuses it after that.
 */
package com.cyrorio.liketoknowit.ltkviewer.di

import android.app.Application
import com.cyrorio.liketoknowit.ltkviewer.LtkViewerViewModel
import org.koin.dsl.module

/**
 * The post viewer; LTKs reach it through one shared view model.
 */
val ltkViewerModule = module {
    single { LtkViewerViewModel(get<Application>()) }
}
