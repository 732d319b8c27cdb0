/*
 * The constants are lowercase, so name() returns api and cache.
 */
package common.models

/**
 * Where a ResponseDataObject's data came from.
 */
enum class ResponseDataSource {
    api, cache
}
