package com.cyrorio.liketoknowit.publisher_flow.algolia.api

/**
 * Algolia index API (ClientFactory builds it on the Algolia host); the app calls none of its
 * requests yet.
 */
interface AlgoliaApiClient
