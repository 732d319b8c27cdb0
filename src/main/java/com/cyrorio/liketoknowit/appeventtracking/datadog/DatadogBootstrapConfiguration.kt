/*
 * Turns the Datadog config cached in the repo, or a default when it is missing or undecodable,
 * into sample rates, first-party hosts and an error denylist. It then feeds these either to Ktor
 * tracing instrumentation or to SDK startup. Each entry point calls resolve on its own, so each
 * reads the cache afresh. SDK startup is skipped when either secret is blank.
 */
package com.cyrorio.liketoknowit.appeventtracking.datadog

import android.content.Context

import com.cyrorio.liketoknowit.appsecrets.AppSecrets

import common.DatadogKtorInstrumentation
import common.Repo
import common.format

import kotlinx.serialization.json.jsonObject

import models.DatadogConfig

object DatadogBootstrapConfiguration {
    private const val CONFIG_FILE = "config.json"
    private const val CONTENT_PATH = "content"
    private const val MANIFEST_FILE = "manifest.txt"

    fun configureInstrumentationFromPersistedConfig(
        context: Context,
        repo: Repo,
    ) {
        val resolved = resolve(context, repo)
        DatadogKtorInstrumentation.configure(
            firstPartyHosts = resolved.firstPartyHosts,
            tracingSamplingRate = resolved.tracingSampleRate
        )
    }

    fun initializeSdkFromPersistedConfig(context: Context, repo: Repo) {
        val clientToken: String = AppSecrets.fetchProperty("DATADOG_CLIENT_TOKEN")
        val applicationId: String = AppSecrets.fetchProperty("DATADOG_APPLICATION_ID")
        // A blank token or application id means the SDK is not started at all and no config is
        // read.
        if (clientToken.isBlank() || applicationId.isBlank()) {
            return
        }

        val resolved = resolve(context, repo)
        // Build type and debug are fixed here, not taken from the running build.
        DatadogStartup.initialize(
            context = context,
            clientToken = clientToken,
            applicationId = applicationId,
            runtimeConfiguration = DatadogRuntimeConfiguration.resolve(
                buildType = "release",
            ),
            versionName = "6.14.0.16452",
            versionCode = 16452,
            sampleRate = resolved.sampleRate,
            tracingSampleRate = resolved.tracingSampleRate,
            firstPartyHosts = resolved.firstPartyHosts,
            errorTypeDenylist = resolved.errorTypeDenylist,
            debug = false,
        )
    }

    private fun resolve(
        context: Context,
        repo: Repo,
    ): ResolvedConfiguration {
        // A missing table, a missing row or a value that fails to decode all fall back to a rate
        // of 1f for both kinds of sampling.
        val cachedConfig = cachedConfig(repo) ?: defaultConfig()
        // Each rate goes through DatadogSampling first, and the debug override may then replace it
        // with 100f.
        val sampleRate = DatadogFullDebugValidationSamplingOverride.resolve(
            context = context,
            configuredRate = DatadogSampling.resolve(cachedConfig.samplingRate),
        )
        val tracingSampleRate = DatadogFullDebugValidationSamplingOverride.resolve(
            context = context,
            configuredRate = DatadogSampling.resolveTracing(cachedConfig.tracingSamplingRate),
        )

        return ResolvedConfiguration(
            sampleRate = sampleRate,
            tracingSampleRate = tracingSampleRate,
            firstPartyHosts = DatadogFirstPartyHosts.resolve(
                remoteHosts = cachedConfig.firstPartyHostsWhitelist,
                applicationUrls = listOf(
                    "https://api-gateway.shop.example/api/app/v2/",
                    "https://prod-api-gateway.shop.example/api/app/v1/",
                    "https://api-gateway.shop.example/api/app/v3/",
                    "https://prod-api-gateway.shop.example/api/co-api/v1/",
                    "https://prod-api-gateway.shop.example/api/co-api/v2/",
                    "https://prod-api-gateway.shop.example/api/pub/v1/",
                    "https://prod-api-gateway.shop.example/api/pub/v2/",
                    "https://prod-api-gateway.shop.example/api/app-web/v1/",
                    "https://static.links.example/ios/production/consumer/patch/v3/",
                )
            ),
            errorTypeDenylist = cachedConfig.errorTypeDenylist,
        )
    }

    // Reads the "datadog" section of a full config document.
    internal fun parse(json: String): DatadogConfig? =
        runCatching {
            // If the datadog key is absent, the lookup is null and becomes the text "null", which
            // fails to decode, so parse returns null; non-object JSON fails the same way.
            val value = format.parseToJsonElement(json).jsonObject["datadog"].toString()
            format.decodeFromString(DatadogConfig.serializer(), value)
        }.getOrNull()

    private fun cachedConfig(repo: Repo): DatadogConfig? {
        val cached = repo.configTable
            ?.selectConfig("datadog")
            ?.value_
            ?: return null
        // Decoding failures return null, so resolve uses the default instead.
        return runCatching { format.decodeFromString(DatadogConfig.serializer(), cached) }.getOrNull()
    }

    /**
     * Only the two rates are set; other fields keep whatever defaults DatadogConfig declares.
     */
    private fun defaultConfig(): DatadogConfig = DatadogConfig(
        samplingRate = 1f,
        tracingSamplingRate = 1f,
    )

    /**
     * The rates and hosts are already post-processed, while the denylist is copied straight from
     * the config.
     */
    private data class ResolvedConfiguration(
        val sampleRate: Float,
        val tracingSampleRate: Float,
        val firstPartyHosts: List<String>,
        val errorTypeDenylist: List<String>,
    )
}
