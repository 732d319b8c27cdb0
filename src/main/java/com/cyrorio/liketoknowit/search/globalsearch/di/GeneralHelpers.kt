/*
 * Koin wiring for global search: each request for either view model builds a new instance, while
 * one repository instance is shared by everyone.
 */
package com.cyrorio.liketoknowit.search.globalsearch.di

import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchViewModel
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchViewViewModel
import com.cyrorio.liketoknowit.search.globalsearch.repos.GlobalSearchRepository
import org.koin.dsl.module

val globalSearchModule = module {
    factory { GlobalSearchViewModel() }
    factory { GlobalSearchViewViewModel() }
    single { GlobalSearchRepository() }
}
