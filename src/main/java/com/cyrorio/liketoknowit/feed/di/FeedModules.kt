package com.cyrorio.liketoknowit.feed.di

import org.koin.dsl.module

/**
 * The following feed. Its screens build their view models and repositories themselves (the
 * activity feed fetcher is bound in discoverModule, where LtksRepository takes it), so no
 * binding is needed here.
 */
val feedModules = module {
}
