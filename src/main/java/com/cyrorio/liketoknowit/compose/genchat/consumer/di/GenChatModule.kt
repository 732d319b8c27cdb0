/*
 * Registers the Gen Chat dependencies with Koin: the chat and feedback repositories built from
 * ClientFactory services, the Daily Edit status repository and its ViewModel, and a session store
 * backed by shared preferences. Singles are shared across the app, while factories build a fresh
 * instance on each lookup.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.di

import android.content.Context
import com.google.gson.Gson
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.compose.genchat.consumer.api.ChatFeedbackRepository
import com.cyrorio.liketoknowit.compose.genchat.consumer.api.ConsumerChatRepository
import com.cyrorio.liketoknowit.compose.genchat.consumer.api.GenChatPromptRepository
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditStatusRepository
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditStatusViewModel
import com.cyrorio.liketoknowit.compose.genchat.consumer.persistence.GenChatSessionStore
import com.cyrorio.liketoknowit.compose.genchat.consumer.ui.GenChatEntityCache
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin definitions for Gen Chat.
 */
val genChatModule = module {
    // Daily Edit status: chat repository, shared status repository and its ViewModel.
    factory { ConsumerChatRepository(ClientFactory.getConsumerChatService(), Gson()) }
    // Because this is a single, every DailyEditStatusViewModel reads and refreshes the same
    // loading and status state.
    single { DailyEditStatusRepository(get()) }
    viewModel { DailyEditStatusViewModel(get()) }

    // Built anew for each injection.
    factory { ChatFeedbackRepository(ClientFactory.getChatFeedbackApi()) }
    single { GenChatPromptRepository() }
    // Session store backed by the "ltk_gen_chat" preferences.
    single {
        // Created once, with the preferences opened through androidContext(), the context given to
        // Koin at startup.
        GenChatSessionStore(
            prefs = androidContext().getSharedPreferences("ltk_gen_chat", Context.MODE_PRIVATE),
            gson = Gson(),
        )
    }
    // Entity cache, bound to the shared wish collection.
    single { GenChatEntityCache(wishListFetcher = get()).also { it.bindWishSync(get()) } }
}
