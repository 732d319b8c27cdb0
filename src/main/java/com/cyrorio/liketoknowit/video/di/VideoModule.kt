/*
 * Registers the video feature's shared objects with Koin, where each `single` builds one instance
 * on first request and hands that same instance to every later caller.
 */
package com.cyrorio.liketoknowit.video.di

import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM
import com.cyrorio.liketoknowit.video.VideoManager
import com.cyrorio.liketoknowit.video.core.AppVisibilityTracker
import com.cyrorio.liketoknowit.video.core.ScreenNameTracker
import com.cyrorio.liketoknowit.video.core.SwipeVideoFeedPreloader
import com.cyrorio.liketoknowit.watch.WatchLastPlayedVideoCache
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val videoModule = module {
    // androidContext() only resolves if the Koin application was started with an Android context.
    single { VideoManager(androidContext()) }
    single { SoundBottomSheetVM() }
    single { ScreenNameTracker() }
    single { AppVisibilityTracker() }
    single { SwipeVideoFeedPreloader() }
    single { WatchLastPlayedVideoCache(androidContext()) }
}
