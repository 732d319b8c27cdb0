// Stand-in for the OpenFeature Kotlin SDK's provider events (dev.openfeature.kotlin.sdk.events).
package dev.openfeature.kotlin.sdk.events

sealed interface OpenFeatureProviderEvents {
    data object ProviderReady : OpenFeatureProviderEvents
    data object ProviderConfigurationChanged : OpenFeatureProviderEvents
    data class ProviderError(val error: Throwable?) : OpenFeatureProviderEvents
}
