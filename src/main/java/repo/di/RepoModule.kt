/*
 * Declares a Koin module that supplies one shared Repo.
 */
package repo.di

import common.Repo
import org.koin.dsl.module

val repoModule = module {
    // Koin creates it on first request, then reuses it.
    single { Repo() }
}
