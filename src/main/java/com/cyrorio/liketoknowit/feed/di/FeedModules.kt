/*
 * Koin module for the following feed, with a single binding.
 */
package com.cyrorio.liketoknowit.feed.di

import com.cyrorio.liketoknowit.compose.following.reactions.PostReactionVM
import org.koin.dsl.module

/**
 * The following feed. Its screens build their view models and repositories themselves (the
 * activity feed fetcher is bound in discoverModule, where LtksRepository takes it); the post
 * reactions are one shared state, which the feed and the post fetcher inject.
 */
val feedModules = module {
    // single creates one PostReactionVM for the app, so every class that injects it sees the same
    // reactions.
    single { PostReactionVM() }
}
