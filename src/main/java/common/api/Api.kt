package common.api

internal const val DEFAULT_LIMIT = 20
internal const val AUTHORIZATION = "Authorization"
/**
 * Prepended directly to the token, so no space is inserted between them.
 */
internal const val BEARER = "Bearer"
internal const val API_AUTH_URL = "https://auth.storefront.example"

internal const val LANGUAGE_HEADER_KEY = "Accept-Language"
/**
 * Sent only on bearer-token requests.
 */
internal const val LANGUAGE_HEADER_VALUE = "en-US,en;q=0.9"
