/*
 * Declares a Koin module that supplies the video player pool.
 */
@file:JvmName("VideoAudioModuleKt")

package com.cyrorio.liketoknowit.compose.video.di

import com.cyrorio.liketoknowit.compose.video.playerpool.PlayerPool
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val videoAudioModule =
  module {
    // Koin's single creates one PlayerPool that every injection site shares.
    single { PlayerPool(androidContext()) }
  }
