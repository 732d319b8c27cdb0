/*
 * Registers the storage helpers as Koin singletons, so every lookup of one of these types within a
 * started Koin application gets the same lazily created instance.
 */
package applicationstorage.di

import applicationstorage.ApplicationStorage
import applicationstorage.account.ApplicationStorageAccount
import applicationstorage.cache.ApplicationStorageCache
import applicationstorage.debugconfig.ApplicationStorageDebugConfig
import applicationstorage.follow.ApplicationStorageFollow
import applicationstorage.profile.ApplicationStorageProfile
import applicationstorage.recentsarches.ApplicationRecentSearches
import org.koin.dsl.module

val applicationStorageModule = module {
    // Helpers such as ApplicationStorageFollow resolve this instance through inject, so it must
    // remain registered here.
    single { ApplicationStorage() }

    single { ApplicationStorageProfile() }
    single { ApplicationStorageAccount() }

    single { ApplicationStorageDebugConfig() }
    single { ApplicationStorageFollow() }
    single { ApplicationStorageCache() }
    single { ApplicationRecentSearches() }
}
