/*
 * Koin bindings for hashtags.
 */
package com.cyrorio.liketoknowit.hashtags.di

import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.hashtags.SearchLtksByHashtagViewModel
import com.cyrorio.liketoknowit.hashtags.giftguides.GiftGuideByPublisherListViewModel
import com.cyrorio.liketoknowit.hashtags.model.HashtagsRepository
import org.koin.android.ext.koin.androidApplication
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * Hashtags: the stored hashtag list, the hashtag feed's view model, and one gift-guide pager per
 * screen that asks for it.
 */
val hashtagModule = module {
    // One repository over the app database, shared by the whole app.
    single { HashtagsRepository(get<AppDatabase>()) }
    // Koin view model that receives the Application.
    viewModel { SearchLtksByHashtagViewModel(androidApplication()) }
    // factory gives each injection its own pager, so paging state is never shared between screens.
    factory { GiftGuideByPublisherListViewModel() }
}
