/*
 * Koin creates each of these three objects once, on first request, and hands every consumer that
 * same instance.
 */
package api.di

import api.comments.CommentCountStore

import applicationstorage.ApplicationStorage

import common.api.Api

import org.koin.dsl.module

/**
 * Создание синглтонов для Api
 */
val apiModule = module {
    single { Api() }
    single { ApplicationStorage() }
    single { CommentCountStore() }
}
