/*
 * Registers the upload list view model, the polling dialog and the polling manager as Koin
 * singles.
 */
package com.cyrorio.liketoknowit.publisher_flow.postsinprocess.di

import com.cyrorio.liketoknowit.publisher_flow.polling.VideoPollingDialog
import com.cyrorio.liketoknowit.publisher_flow.polling.VideoPollingManager
import com.cyrorio.liketoknowit.publisher_flow.postsinprocess.PostsInProcessViewModel
import org.koin.dsl.module

/**
 * Koin module of the posts in process (active uploads): one list of uploads and one video
 * polling manager for the whole app, so every screen sees the same uploads.
 */
val postsInProcessModule = module {
    single { PostsInProcessViewModel() }
    single { VideoPollingDialog() }
    // Koin fills both constructor arguments by their types, from this module or any other loaded
    // module.
    single { VideoPollingManager(get(), get()) }
}
