package com.cyrorio.liketoknowit.publisher_flow.algolia.api

/**
 * Retrofit client of the product search host; the app makes its search calls through other
 * clients, so it declares no call.
 */
interface AlgoliaApiClient
