/*
 * Exposes the OkHttp-backed Ktor engine that the shared clients use.
 */
package common

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp

/** The platform name the presentation service and the user agent use. */
const val PRESENTATION_SERVICE_PLATFORM = "android"

/**
 * Hands the shared code its platform services: on Android the Ktor clients run on OkHttp.
 */
class PlatformServiceLocator {
    /**
     * Created on first access and then reused by every caller of this locator instance.
     */
    val httpClientEngine: HttpClientEngine by lazy { OkHttp.create() }
}
