/*
 * Sends Ktor client log messages to Timber as debug entries under one fixed tag.
 */
package com.cyrorio.liketoknowit.publisher_flow.api

import io.ktor.client.plugins.logging.Logger

import timber.log.Timber

class KtorTimberLogger : Logger {
    override fun log(message: String) {
        Timber.tag("Ktor-PubV1RetailerProductLinks").d(message)
    }
}
