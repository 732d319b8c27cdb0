package com.cyrorio.liketoknowit.publisher_flow.algolia.api

/**
 * Retailer products API of pub/v1 (ClientFactory builds it); the app calls none of its requests
 * yet.
 */
interface RetailerProductsApiClient
