/*
 * Registers a Koin factory, so each injection builds a new CollectionsViewModel.
 */
package com.cyrorio.liketoknowit.collections.di

import com.cyrorio.liketoknowit.collections.viewmodels.CollectionsViewModel
import org.koin.dsl.module

val collectionsModule = module {
    factory { CollectionsViewModel() }
}
